/*
 * Hosts the game screen and links the game view to its instruction views and play-again control. A
 * reported collision reveals the control, and tapping it hides it and restarts the game. Pause and
 * resume are passed on to the view, and its sound pool is released on destroy.
 */
package evtalin.in.jetplaneescape;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends Activity {

    GameView mGameView;
    View mPlayAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mGameView = findViewById(R.id.game_view);
        mPlayAgain = findViewById(R.id.play_again);

        mGameView.setInstructions(new Instructions(findViewById(R.id.instruction_left), findViewById(R.id.instruction_right)));
        mGameView.setCollideListener(new CollideListener() {
            @Override
            public void onCollide(int score) {
                // The score argument is not used here; a collision only reveals the control.
                mPlayAgain.setVisibility(View.VISIBLE);
            }
        });
        mPlayAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the control first means it shows again only after the next collision.
                mPlayAgain.setVisibility(View.GONE);
                mGameView.initGame();
            }
        });

        // The first round starts at once, without waiting for a tap.
        mGameView.initGame();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGameView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGameView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGameView.mSoundPool.release();
    }
}
