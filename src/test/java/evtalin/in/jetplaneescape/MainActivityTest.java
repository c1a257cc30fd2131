/*
 * Robolectric tests drive MainActivity on a 360×640 dp screen with frames tied to the clock, so
 * each 16 ms of looper time runs one frame and draws the window. Helpers launch, tap, play time
 * forward, plant rod pairs and read played sounds and the stored high score. The tests then check
 * GameView's fields and drawn text from splash through play, crash, replay, pause and the saved
 * high score.
 */
package evtalin.in.jetplaneescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    GameView game;

    void launch() {
        // Frames then follow the clock: each 16 ms played is one frame.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        game = activity.mGameView;
        play(16);
    }

    /** Plays the main looper on frame by frame, drawing each frame as a device does. */
    void play(int ms) {
        // Rounds up to whole frames: play(100) runs 7 frames or 112 ms, play(700) runs 44, and 0
        // runs none.
        for(int t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Only the draw matters here; tests that want the texts call drawnTexts themselves.
            drawnTexts();
        }
    }

    List<String> drawnTexts() {
        View root = activity.getWindow().getDecorView();
        // A fresh canvas on each call, so the text history holds just this one draw of the whole
        // window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for(int i = 0; i < shadow.getTextHistoryCount(); i++)
            texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    void tap(float x) {
        // One ACTION_DOWN with no matching up, at height 320; tests use x 300 for a right-half tap
        // and 60 for a left-half one.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 320, 0));
    }

    /** Launches, waits out the splash and starts the game with a tap, the rods moved far up. */
    void start() {
        launch();
        play(800);
        tap(300);
        // Moving the four starting rods 10000 up puts them out of reach, so only rods a test adds
        // can score or collide.
        for(GameView.Block block : game.mBlocks)
            block.top -= 10000;
    }

    /** Puts a pair of rods with the gap from start to end (dp) just above the jet. */
    void rodsAboveJet(float start, float end) {
        // Block is a non-static inner class of GameView, so it is built through the game instance.
        game.mBlocks.add(0, game.new Block(start, end, 500, 60));
    }

    boolean played(int resId) {
        return shadowOf(game.mSoundPool).wasResourcePlayed(resId);
    }

    int storedHighScore() {
        // -1 comes back when nothing is stored, telling an absent value from a stored 0.
        return prefs().getInt("highscore", -1);
    }

    static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("JetPlaneEscapePreferences", Context.MODE_PRIVATE);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void launchShowsSplashThenWaitsForTapWithInstructions() {
        launch();
        // After one frame the splash is up: with no stored score it shows 0, the instructions are
        // hidden and game_play has played.
        assertEquals(GameView.State.PREINIT, game.mState);
        assertTrue(drawnTexts().contains("High Score : 0"));
        assertEquals(View.INVISIBLE, view(R.id.instruction_left).getVisibility());
        assertTrue(played(R.raw.game_play));

        // 800 ms, 50 frames, lets the splash hand over to the state that waits for a tap.
        play(800);
        assertEquals(GameView.State.INIT, game.mState);
        assertEquals(View.VISIBLE, view(R.id.instruction_left).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.instruction_right).getVisibility());
    }

    @Test
    public void firstTapStartsGameAndTapsSteerJet() {
        launch();
        play(800);
        tap(300);
        assertEquals(GameView.State.GAME_STARTED, game.mState);
        assertEquals(4, game.mBlocks.size());
        play(100);
        assertEquals(View.INVISIBLE, view(R.id.instruction_left).getVisibility());
        // Seven frames after a right-half tap the jet is more than 10 to the right.
        assertTrue(game.mJetCurrentPosition > 10);
        assertTrue(played(R.raw.silencer_gun));

        // The pull to the centre brings it back, and a left-half tap thrusts it left.
        play(1000);
        assertEquals(0.0f, game.mJetCurrentPosition, 0.0f);
        tap(60);
        play(100);
        assertTrue(game.mJetCurrentPosition < -10);
    }

    @Test
    public void thrustNeverCarriesJetOffScreen() {
        start();
        float furthest = 0;
        // Twenty right taps, each followed by six frames, keep pushing the jet right while its
        // furthest position is tracked.
        for(int i = 0; i < 20; i++) {
            tap(300);
            for(int f = 0; f < 6; f++) {
                play(16);
                furthest = Math.max(furthest, game.mJetCurrentPosition);
            }
        }
        // 180 dp from the centre to the edge, less half the 50 dp jet.
        assertTrue(furthest > 140);
        // 155.5 is the 155 limit plus half a unit of slack.
        assertTrue(furthest <= 155.5f);
    }

    @Test
    public void passedRodsScoreAndBeatingHighScoreMarksIt() {
        start();
        rodsAboveJet(100, 260);
        play(700);
        assertEquals(1, game.mScore);
        assertEquals(1, game.mHighScore);
        // "1*" is the score marked as a new high score; one pass leaves the vertical speed at 300.
        assertTrue(drawnTexts().contains("1*"));
        assertEquals(300.0f, game.mVerticalSpeed, 0.0f);
        // A stored high score of 0 is beaten silently.
        assertFalse(played(R.raw.tada));
    }

    @Test
    public void levelSixSpeedsUpAndNextThrustTakesNewValues() {
        start();
        game.mScore = 5;
        rodsAboveJet(100, 260);
        play(700);
        assertEquals(400.0f, game.mVerticalSpeed, 0.0f);
        // The thrust keeps its old 300 until the next tap, which picks up 310 and a centre pull of
        // 961.
        assertEquals(300.0f, game.mThrustVelocity, 0.0f);
        tap(300);
        assertEquals(310.0f, game.mThrustVelocity, 0.0f);
        assertEquals(961.0f, game.mJetCenterAcceleration, 0.0f);
    }

    @Test
    public void beatingStoredHighScorePlaysFanfareOnce() {
        prefs().edit().putInt("highscore", 3).commit();
        start();
        game.mScore = 3;
        rodsAboveJet(100, 260);
        play(700);
        assertEquals(4, game.mHighScore);
        assertTrue(played(R.raw.tada));

        // Clearing the record shows the fanfare is not replayed later in the same game.
        shadowOf(game.mSoundPool).clearPlayed();
        rodsAboveJet(100, 260);
        play(700);
        assertEquals(5, game.mHighScore);
        assertFalse(played(R.raw.tada));
    }

    @Test
    public void rodMeetingJetEndsGame() {
        start();
        // A high score set in memory just before the crash must be what gets written to
        // preferences.
        game.mHighScore = 7;
        rodsAboveJet(0, 100);
        play(300);
        assertEquals(GameView.State.COLLIDED, game.mState);
        assertEquals(View.VISIBLE, view(R.id.play_again).getVisibility());
        assertTrue(played(R.raw.explode));
        assertEquals(7, storedHighScore());

        // After 50 more frames of crash animation the game is finished and the jet drawn fully
        // transparent.
        play(800);
        assertEquals(GameView.State.FINISHED, game.mState);
        assertEquals(0, game.mJetPaint.getAlpha());
    }

    @Test
    public void playAgainRightAfterCrashStartsNewGameFromSplash() {
        start();
        game.mHighScore = 4;
        rodsAboveJet(0, 100);
        play(300);
        // Tapped while the crash animation still runs.
        view(R.id.play_again).performClick();
        // The click restarts at the splash at once, already showing the in-memory high score 4.
        assertEquals(View.GONE, view(R.id.play_again).getVisibility());
        assertEquals(GameView.State.PREINIT, game.mState);
        assertTrue(drawnTexts().contains("High Score : 4"));

        play(800);
        assertEquals(GameView.State.INIT, game.mState);
        assertEquals(255, game.mJetPaint.getAlpha());
        tap(300);
        assertEquals(GameView.State.GAME_STARTED, game.mState);
    }

    @Test
    public void pauseKeepsRodsAndPlayTimeUntilResume() {
        start();
        play(500);
        float top = game.mBlocks.get(0).top;
        long playTime = game.mPlayTime;
        game.mHighScore = 9;

        // Pausing writes the in-memory high score 9 to preferences.
        controller.pause();
        assertEquals(9, storedHighScore());
        // A second of looper time while paused moves neither the rods nor the play time.
        play(1000);
        assertEquals(top, game.mBlocks.get(0).top, 0.0f);
        assertEquals(playTime, game.mPlayTime);

        controller.resume();
        play(200);
        assertEquals(GameView.State.GAME_STARTED, game.mState);
        // Resumed for 13 frames, 208 ms, play time grows by at most 250, so the paused second is
        // not counted.
        assertTrue(game.mPlayTime > playTime && game.mPlayTime <= playTime + 250);
        assertTrue(game.mBlocks.get(0).top > top && game.mBlocks.get(0).top < top + 100);
    }

    @Test
    public void laterLaunchShowsStoredHighScore() {
        prefs().edit().putInt("highscore", 12).commit();
        launch();
        assertTrue(drawnTexts().contains("High Score : 12"));
    }
}
