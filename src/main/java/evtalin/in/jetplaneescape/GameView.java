/*
 * Draws and runs a one-screen dodging game in which a jet at the bottom of the view slides left or
 * right while rows of rods fall toward it. A single State field picks what onDraw paints, and
 * animators move it through the phases: initGame shrinks a splash into the playfield, the first
 * tap starts the play animator, a collision starts a 750 ms crash animation, and that animation
 * ends in FINISHED. Each play-animator frame checks for a collision, then moves the rows and works
 * out the jet's offset from the center with constant-acceleration formulas. Game positions are
 * kept in dp and converted to pixels only for drawing and hit testing. The owner must supply the
 * collide listener and the instructions view, and call pause and resume so play time, the high
 * score and the sound stay in step.
 */
package evtalin.in.jetplaneescape;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GameView extends View {

    /**
     * One row of obstacles in dp: a rod from the left edge to start and a rod from end to the
     * right edge, with the gap between them. top is the rod's lower edge and grows as the row
     * falls, so the rod covers top - height to top. scored is set once the row has been counted.
     */
    class Block {
        public float start;
        public float end;
        public float top;
        public float height;
        public boolean scored;

        public Block(float start, float end, float top, float height) {
            this.start = start;
            this.end = end;
            this.top = top;
            this.height = height;
            this.scored = false;
        }
    }

    /**
     * One edge of the jet's outline, in pixels relative to the jet bitmap's top-left corner;
     * isCollided adds the jet's on-screen offset before testing.
     */
    class Line {
        public PointF start;
        public PointF end;

        public Line(float x1, float y1, float x2, float y2) {
            this.start = new PointF(x1, y1);
            this.end = new PointF(x2, y2);
        }
    }

    /**
     * Phases in the order they are entered: PREINIT while the splash shrinks, INIT waiting for the
     * first tap, GAME_STARTED during play, COLLIDED during the crash animation, FINISHED after it.
     * reset returns to PREINIT.
     */
    enum State {
        PREINIT, INIT, GAME_STARTED, COLLIDED, FINISHED
    }

    /**
     * Play time accumulated before the current play animator, kept across pause and resume.
     */
    long					mPlayTimeResidue;
    Context 				mContext;
    Bitmap 					mJet;
    ArrayList<Line> 		mJetCollisionPath;
    Paint					mJetPathPaint;
    Paint					mJetPaint;
    /**
     * Scratch reference for the unscaled drawables decoded in init; only the scaled copies mJet
     * and mJetSplash are drawn.
     */
    Bitmap 					mJetTemp;
    Bitmap					mJetSplash;
    Paint 					mSplashCirclePaint;
    Paint 					mHighScorePaint;
    Paint					mScorePaint;
    Rect textBounds = new Rect();
    State					mState;
    /**
     * Runs from 1 to 0 during initGame's animation; 1 draws the full splash, 0 draws every element
     * where INIT draws it.
     */
    float                   mInitAnimationFraction;
    /**
     * Runs from 0 to 1 during the crash animation and stays at 1 afterwards, so FINISHED draws the
     * end layout.
     */
    float                   mCollideAnimationFraction;
    /**
     * Cached by every onDraw and zero until the first draw; touch handling, block generation and
     * scoring all read these.
     */
    int						mCanvasWidth;
    int						mCanvasHeight;
    int						mJetGapBelow;
    /**
     * Small-jet size divided by splash size, so scaling the splash by these ratios gives exactly
     * the in-game jet size.
     */
    float					mWidthRatio;
    float					mHeightRatio;
    /**
     * Remembers whether the instructions are shown, so setVisibility is called only when the state
     * changes rather than on every frame.
     */
    boolean					mDescElementsVisible;

    // Procedure to move Jet
    ValueAnimator mPlayAnimator;
    ValueAnimator mCollideAnimator;
    /**
     * Total milliseconds of play since the game started, carried across pauses; it is the time
     * base for the jet's motion.
     */
    long mPlayTime;
    /**
     * Completed 10-second cycles of the current play animator; each adds 10000 ms to the play
     * time.
     */
    int mRepeatCount;
    /**
     * Snapshot of the jet's position and velocity at the last thrust or outward restart, together
     * with mThrustStartTime.
     */
    float mJetStartPosition;
    float mJetStartVelocity;
    /**
     * Horizontal offset of the jet from the canvas center in dp; positive is to the right.
     */
    float mJetCurrentPosition;
    /**
     * Its magnitude is the pull toward the center in dp/s²; its sign is reset each frame to point
     * toward the center.
     */
    float mJetCenterAcceleration;
    long mThrustStartTime;
    /**
     * True while the jet rests at the center; the frame update then leaves its position alone.
     */
    boolean mStickAtCenterFlag;
    float mJetCurrentVelocity;
    /**
     * Set when a thrust points toward the center from the other side, so the jet may cross the
     * center instead of being caught there.
     */
    boolean mSuddenThrust;
    float mThrustVelocity;
    /**
     * Values for the next difficulty level, staged by moveAndUpdateBlocks and applied only at the
     * next thrust, so an arc already in flight keeps its parameters.
     */
    float mThrustVelocityNew;
    float mJetCenterAccelerationNew;
    boolean mChangeThrustVelocity;

    // procedure to draw Block/Rod
    List<Block> mBlocks;
    Paint mBlockPaint;

    CollideListener mCollideListener;

    int mScore;
    int mHighScore;
    boolean mHighScoreAchieved;
    /**
     * Ranges, in dp, for random rows: gap width, vertical spacing between rows, and rod thickness.
     */
    float mMinGapHorizontal;
    float mMaxGapHorizontal;
    float mMinGapVertical;
    float mMaxGapVertical;
    float mMinRodHeight;
    float mMaxRodHeight;

    // Preferences
    SharedPreferences settings;

    // Speed
    float mVerticalSpeed;

    // Instructions views
    Instructions mInstructions;

    // Audio
    SoundPool mSoundPool;
    /**
     * Sound slots by index: 0 the looping background, 1 the crash, 2 the thrust, 3 the
     * new-high-score cue; mStreamIds keeps the playing stream for the same index so it can be
     * paused or stopped.
     */
    int[] mSoundIds;
    int[] mStreamIds;

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameView(Context context){
        super(context);
        init(context);
    }

    /**
     * Shared by every constructor. In edit mode settings and mSoundPool are left unset, so
     * initGame, stopGame, pause and resume can only be used at run time.
     */
    private void init(Context context){
        mContext = context;
        mJetTemp = ((BitmapDrawable)getResources().getDrawable(R.drawable.jet)).getBitmap();
        // The jet is scaled to 50 dp wide, keeping its aspect ratio; createJetCollisionPath scales
        // its outline to the same width.
        mJet = Bitmap.createScaledBitmap(mJetTemp, (int)Utils.convertDpToPixel(50, mContext), (int)((float)mJetTemp.getHeight()/mJetTemp.getWidth()*Utils.convertDpToPixel(50, mContext)), true);

        createJetCollisionPath();

        mJetPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mJetPathPaint.setStyle(Paint.Style.STROKE);
        mJetPathPaint.setColor(Color.RED);
        mJetTemp = ((BitmapDrawable)getResources().getDrawable(R.drawable.jet_large_square)).getBitmap();
        // Splash jet is 175 dp wide; its circle radius 1.5 × half that width is reused across the
        // PREINIT, COLLIDED and FINISHED layouts.
        mJetSplash = Bitmap.createScaledBitmap(mJetTemp, (int)Utils.convertDpToPixel(175, mContext), (int)((float)mJetTemp.getHeight()/mJetTemp.getWidth()*Utils.convertDpToPixel(175, mContext)), true);
        mSplashCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSplashCirclePaint.setStyle(Paint.Style.FILL);
        mSplashCirclePaint.setColor(Color.rgb(41, 214, 130));
        mHighScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHighScorePaint.setStyle(Paint.Style.FILL);
        mHighScorePaint.setColor(Color.rgb(41, 214, 130));
        mHighScorePaint.setTextAlign(Paint.Align.LEFT);
        mHighScorePaint.setTextSize((int)Utils.convertDpToPixel(25, mContext));
        mScorePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mScorePaint.setStyle(Paint.Style.FILL);
        mScorePaint.setColor(Color.WHITE);
        mScorePaint.setTextSize((int)Utils.convertDpToPixel(25, mContext));
        mJetPaint = new Paint();
        mJetPaint.setAlpha(255);
        mInitAnimationFraction = 1.0f;
        mCollideAnimationFraction = 0.0f;
        mState = State.PREINIT;
        mCanvasWidth = 0;
        mCanvasHeight = 0;
        mWidthRatio = 1/((float)mJetSplash.getWidth()/mJet.getWidth());
        mHeightRatio = 1/((float)mJetSplash.getHeight()/mJet.getHeight());

        // procedure to move Jet
        mPlayAnimator = null;
        mCollideAnimator = null;
        mJetStartPosition = 0.0f;
        mJetCurrentPosition = 0.0f;
        mJetStartVelocity = 0.0f;
        mThrustVelocity = 300.0f;
        mJetCenterAcceleration = 900.0f;
        mThrustVelocityNew = 300.0f;
        mJetCenterAccelerationNew = 900.0f;
        mChangeThrustVelocity = false;
        mThrustStartTime = 0;
        mSuddenThrust = false;
        mPlayTime = 0;
        mPlayTimeResidue = 0;
        mRepeatCount = 0;
        mStickAtCenterFlag = true;

        // procedure to draw block
        mBlocks = new ArrayList<>();
        mBlockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBlockPaint.setStyle(Paint.Style.FILL);
        mBlockPaint.setColor(Color.rgb(41, 214, 130));

        mCollideListener = null;

        mScore = 0;

        if(!isInEditMode()) {
            settings = mContext.getSharedPreferences("JetPlaneEscapePreferences", Context.MODE_PRIVATE);
            mHighScore = settings.getInt("highscore", 0);
        } else {
            settings = null;
            mHighScore = 0;
        }

        mHighScoreAchieved = false;

        mVerticalSpeed = 250.0f;
        mMinGapHorizontal = 150.0f;
        mMaxGapHorizontal = 200.0f;
        mMinGapVertical = 300.0f;
        mMaxGapVertical = 600.0f;
        mMinRodHeight = 60.0f;
        mMaxRodHeight = 100.0f;

        mDescElementsVisible = false;
        // Distance in dp between the jet's bottom and the canvas bottom; it also sets the line
        // rows must cross to score.
        mJetGapBelow = 60;

        // Android SoundPool
        if(!isInEditMode()) {
            // Up to 10 simultaneous streams on the music stream type.
            mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            mSoundIds = new int[10];
            mStreamIds = new int[10];
            mSoundIds[0] = mSoundPool.load(context, R.raw.game_play, 0);
            mSoundIds[1] = mSoundPool.load(context, R.raw.explode, 0);
            mSoundIds[2] = mSoundPool.load(context, R.raw.silencer_gun, 0);
            mSoundIds[3] = mSoundPool.load(context, R.raw.tada, 0);
        }
    }

    /**
     * Restores per-game state for a new round; the high score is reloaded from preferences because
     * pause and stopGame may have saved a newer one.
     */
    private void reset() {

        // A crash animation still running would end in FINISHED over the new game.
        if(mCollideAnimator != null)
            mCollideAnimator.cancel();
        mJetPaint.setAlpha(255);
        mInitAnimationFraction = 1.0f;
        mState = State.PREINIT;

        // procedure to move Jet
        mPlayAnimator = null;
        mCollideAnimator = null;
        mJetStartPosition = 0.0f;
        mJetCurrentPosition = 0.0f;
        mJetStartVelocity = 0.0f;
        mThrustStartTime = 0;
        mSuddenThrust = false;
        mPlayTime = 0;
        mPlayTimeResidue = 0;
        mRepeatCount = 0;
        mStickAtCenterFlag = true;

        // procedure to draw block
        mBlocks = new ArrayList<>();

        mScore = 0;
        mHighScoreAchieved = false;
        mHighScore = settings.getInt("highscore", 0);
        // COLLIDED and FINISHED enlarge the score text, so the normal size is restored here.
        mScorePaint.setTextSize((int) Utils.convertDpToPixel(25, mContext));

        mVerticalSpeed = 250.0f;
        mMinGapHorizontal = 150.0f;
        mMaxGapHorizontal = 200.0f;
        mMinGapVertical = 300.0f;
        mMaxGapVertical = 600.0f;
        mMinRodHeight = 60.0f;
        mMaxRodHeight = 100.0f;

        mThrustVelocity = 300.0f;
        mJetCenterAcceleration = 900.0f;

        mThrustVelocityNew = 300.0f;
        mJetCenterAccelerationNew = 900.0f;

        mChangeThrustVelocity = false;
    }

    private void createJetCollisionPath() {
        // Ten points in a 128-unit square, forming a closed five-sided outline that ends where it
        // began.
        float[] pts = {64, 00, 128, 92, 128, 92, 116, 108, 116, 108, 12, 108, 12, 108, 0, 92, 0, 92, 64, 00};
        Matrix m = new Matrix();
        // Maps the 128-unit outline onto the 50 dp jet; at 3 px per dp, point (128, 92) becomes
        // (150, 107.8).
        m.setScale(Utils.convertDpToPixel(50, mContext)/128, Utils.convertDpToPixel(50, mContext)/128);
        m.mapPoints(pts);

        mJetCollisionPath = new ArrayList<>();

        // Each group of four floats is one segment, giving 20 / 4 = 5 edges.
        for(int i=0; i<pts.length/4; i++){
            mJetCollisionPath.add(new Line(pts[i*4], pts[i*4+1], pts[i*4+2], pts[i*4+3]));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        // Canvas size is refreshed on every draw because the physics and touch code depend on it.
        mCanvasWidth = canvas.getWidth();
        mCanvasHeight = canvas.getHeight();

        if(mState == State.PREINIT) {
            // Circle radius follows the init fraction, so it shrinks to nothing as the splash
            // turns into the playfield.
            canvas.drawCircle(mCanvasWidth/2, Utils.convertDpToPixel(75, mContext) + 1.5f*(mJetSplash.getWidth()/2), 1.5f*(mJetSplash.getWidth()/2)*mInitAnimationFraction, mSplashCirclePaint);
            canvas.save();
            float jetInitialY = Utils.convertDpToPixel(75, mContext) + (1.5f*(mJetSplash.getWidth()/2) - mJetSplash.getHeight()/2);
            // Scale goes from 1 at fraction 1 to mWidthRatio and mHeightRatio at 0, pivoting on
            // the splash jet's center.
            canvas.scale(1.0f - (1.0f-mInitAnimationFraction)*(1-mWidthRatio), 1.0f - (1.0f-mInitAnimationFraction)*(1-mHeightRatio), mCanvasWidth/2, mJetSplash.getHeight()/2 + jetInitialY);
            // Moves the splash center down to the in-game jet position. A translate after a scale
            // is in scaled units, so the distance is divided by the current y scale; at fraction 0
            // a shift of d / mHeightRatio lands d pixels lower on screen.
            canvas.translate(0, (mCanvasHeight - jetInitialY - Utils.convertDpToPixel(mJetGapBelow, mContext) - mJetSplash.getHeight()/2 - mJet.getHeight()/2)*(1.0f - mInitAnimationFraction)*(1/(1.0f - (1.0f-mInitAnimationFraction)*(1-mHeightRatio))));
            canvas.drawBitmap(mJetSplash, mCanvasWidth/2 - mJetSplash.getWidth()/2, jetInitialY, null);
            canvas.restore();
            // Moves the high-score text from centered below the splash (fraction 1) to the
            // top-left corner at (5 dp, 30 dp) (fraction 0).
            float textX = Utils.convertDpToPixel(5, mContext) + (mCanvasWidth/2 - mHighScorePaint.measureText("High Score : " + mHighScore)/2 - Utils.convertDpToPixel(5, mContext))*mInitAnimationFraction;
            float textY = Utils.convertDpToPixel(30, mContext) + (Utils.convertDpToPixel(75, mContext) + 2*(1.5f*(mJetSplash.getWidth()/2)) + Utils.convertDpToPixel(55, mContext) - Utils.convertDpToPixel(30, mContext))*mInitAnimationFraction;
            canvas.drawText("High Score : " + mHighScore, textX, textY, mHighScorePaint);
            // At fraction 1 the center sits at width + 16 dp with a 16 dp radius, so the score
            // badge starts just off the right edge and slides to width - 21 dp.
            canvas.drawCircle(mCanvasWidth-Utils.convertDpToPixel(21, mContext) + Utils.convertDpToPixel(37, mContext)*mInitAnimationFraction, Utils.convertDpToPixel(21, mContext), Utils.convertDpToPixel(16, mContext), mSplashCirclePaint);
            drawTextCentred(canvas, mScorePaint, "" + mScore, mCanvasWidth-Utils.convertDpToPixel(21, mContext) + Utils.convertDpToPixel(37, mContext)*mInitAnimationFraction, Utils.convertDpToPixel(21, mContext));
        } else if(mState == State.INIT) {
            canvas.drawBitmap(mJet, mCanvasWidth / 2 - mJet.getWidth() / 2, mCanvasHeight-mJet.getHeight()-Utils.convertDpToPixel(mJetGapBelow, mContext), null);

            // Top line
            float textX = Utils.convertDpToPixel(5, mContext);
            float textY = Utils.convertDpToPixel(30, mContext);
            canvas.drawText("High Score : " + mHighScore, textX, textY, mHighScorePaint);
            canvas.drawCircle(mCanvasWidth-Utils.convertDpToPixel(21, mContext), Utils.convertDpToPixel(21, mContext), Utils.convertDpToPixel(16, mContext), mSplashCirclePaint);
            drawTextCentred(canvas, mScorePaint, "" + mScore, mCanvasWidth-Utils.convertDpToPixel(21, mContext), Utils.convertDpToPixel(21, mContext));

            // The instructions view must be set with setInstructions before INIT is drawn.
            if(!mDescElementsVisible) {
                mDescElementsVisible = true;
                mInstructions.setVisibility(true);
            }

        } else if(mState == State.GAME_STARTED) {
            canvas.drawBitmap(mJet, mCanvasWidth/2-mJet.getWidth()/2 + Utils.convertDpToPixel(mJetCurrentPosition, mContext), mCanvasHeight-mJet.getHeight()-Utils.convertDpToPixel(mJetGapBelow, mContext), null);

            // Block drawn here
            for(int i=0; i<mBlocks.size(); i++) {
                float startPx = Utils.convertDpToPixel(mBlocks.get(i).start, mContext);
                float endPx = Utils.convertDpToPixel(mBlocks.get(i).end, mContext);
                float topPx = Utils.convertDpToPixel(mBlocks.get(i).top, mContext);
                float heightPx = Utils.convertDpToPixel(mBlocks.get(i).height, mContext);
                // Left rod
                canvas.drawRect(new RectF(0, topPx - heightPx, startPx, topPx), mBlockPaint);
                // Right rod
                canvas.drawRect(new RectF(endPx, topPx - heightPx, mCanvasWidth, topPx), mBlockPaint);
            }

            // Top line
            float textX = Utils.convertDpToPixel(5, mContext);
            float textY = Utils.convertDpToPixel(30, mContext);
            canvas.drawText("High Score : " + mHighScore, textX, textY, mHighScorePaint);

            String scoreText = "" + mScore;
            // A trailing star marks a score that has passed the stored high score in this game.
            if(mHighScoreAchieved)
                scoreText = scoreText.concat("*");
            // A single character fits the 16 dp circle; longer text such as "12" or "5*" uses a
            // pill that widens leftward by the text width while its right end stays 5 dp from the
            // edge.
            if(scoreText.length() == 1) {
                canvas.drawCircle(mCanvasWidth - Utils.convertDpToPixel(21, mContext), Utils.convertDpToPixel(21, mContext), Utils.convertDpToPixel(16, mContext), mSplashCirclePaint);
                drawTextCentred(canvas, mScorePaint, scoreText, mCanvasWidth - Utils.convertDpToPixel(21, mContext), Utils.convertDpToPixel(21, mContext));
            }
            else {
                float start = mCanvasWidth - Utils.convertDpToPixel(21, mContext) - mScorePaint.measureText(scoreText);
                float end = mCanvasWidth - Utils.convertDpToPixel(5, mContext);
                canvas.drawRoundRect(new RectF(start, Utils.convertDpToPixel(5, mContext), end, Utils.convertDpToPixel(37, mContext)), Utils.convertDpToPixel(16, mContext), Utils.convertDpToPixel(16, mContext), mSplashCirclePaint);
                drawTextCentred(canvas, mScorePaint, scoreText, (start+end)/2, Utils.convertDpToPixel(21, mContext));
            }

            if(mDescElementsVisible) {
                mDescElementsVisible = false;
                mInstructions.setVisibility(false);
            }

        } else if(mState == State.COLLIDED) {

            String scoreText = "" + mScore;
            if(mHighScoreAchieved)
                scoreText = scoreText.concat("*");
            // Radius and text size grow linearly from the corner badge to the splash-sized circle
            // as the crash fraction goes from 0 to 1.
            float circleRadius = Utils.convertDpToPixel(16, mContext) + (1.5f*(mJetSplash.getWidth())/2 - Utils.convertDpToPixel(16, mContext))*mCollideAnimationFraction;
            float textSize = Utils.convertDpToPixel(25, mContext) + (1.5f*(mJetSplash.getWidth())/2 - Utils.convertDpToPixel(25, mContext) - Utils.convertDpToPixel(20, mContext))*mCollideAnimationFraction;
            mScorePaint.setTextSize(textSize);
            // Badge center moves from the top-right corner (width - 21 dp, 21 dp) to the center of
            // the splash circle.
            float circleX = mCanvasWidth - Utils.convertDpToPixel(21, mContext) - ((mCanvasWidth -Utils.convertDpToPixel(21, mContext)) - mCanvasWidth/2)*mCollideAnimationFraction;
            float circleY =Utils.convertDpToPixel(21, mContext) + (Utils.convertDpToPixel(75, mContext) + 1.5f*(mJetSplash.getWidth()/2) - Utils.convertDpToPixel(21, mContext))*mCollideAnimationFraction;
            canvas.drawCircle(circleX, circleY, circleRadius, mSplashCirclePaint);
            drawTextCentred(canvas, mScorePaint, scoreText, circleX, circleY);

            float textX = Utils.convertDpToPixel(5, mContext) + (mCanvasWidth/2 - mHighScorePaint.measureText("High Score : " + mHighScore)/2 - Utils.convertDpToPixel(5, mContext))*mCollideAnimationFraction;
            float textY = Utils.convertDpToPixel(30, mContext) + (Utils.convertDpToPixel(75, mContext) + 2*(1.5f*(mJetSplash.getWidth()/2)) + Utils.convertDpToPixel(55, mContext) - Utils.convertDpToPixel(30, mContext))*mCollideAnimationFraction;
            canvas.drawText("High Score : " + mHighScore, textX, textY, mHighScorePaint);

            // Block drawn here
            for(int i=0; i<mBlocks.size(); i++) {
                float startPx = Utils.convertDpToPixel(mBlocks.get(i).start, mContext);
                float endPx = Utils.convertDpToPixel(mBlocks.get(i).end, mContext);
                float topPx = Utils.convertDpToPixel(mBlocks.get(i).top, mContext);
                float heightPx = Utils.convertDpToPixel(mBlocks.get(i).height, mContext);
                // Left rod
                canvas.drawRect(new RectF(0, topPx - heightPx, startPx, topPx), mBlockPaint);
                // Right rod
                canvas.drawRect(new RectF(endPx, topPx - heightPx, mCanvasWidth, topPx), mBlockPaint);
            }

            // The jet is drawn last with mJetPaint, whose alpha the crash animation fades from 255
            // to 0.
            canvas.drawBitmap(mJet, mCanvasWidth/2-mJet.getWidth()/2 + Utils.convertDpToPixel(mJetCurrentPosition, mContext), mCanvasHeight-mJet.getHeight()-Utils.convertDpToPixel(mJetGapBelow, mContext), mJetPaint);


        } else if(mState == State.FINISHED) {

            // Block drawn here
            for(int i=0; i<mBlocks.size(); i++) {
                float startPx = Utils.convertDpToPixel(mBlocks.get(i).start, mContext);
                float endPx = Utils.convertDpToPixel(mBlocks.get(i).end, mContext);
                float topPx = Utils.convertDpToPixel(mBlocks.get(i).top, mContext);
                float heightPx = Utils.convertDpToPixel(mBlocks.get(i).height, mContext);
                // Left rod
                canvas.drawRect(new RectF(0, topPx - heightPx, startPx, topPx), mBlockPaint);
                // Right rod
                canvas.drawRect(new RectF(endPx, topPx - heightPx, mCanvasWidth, topPx), mBlockPaint);
            }

            String scoreText = "" + mScore;
            if(mHighScoreAchieved)
                scoreText = scoreText.concat("*");
            float circleRadius = (1.5f*(mJetSplash.getWidth()))/2;
            float textSize = (1.5f*(mJetSplash.getWidth()))/2 - Utils.convertDpToPixel(20, mContext);
            mScorePaint.setTextSize(textSize);
            // The fraction is 1 here, so this is the canvas center, matching where COLLIDED ended.
            float circleX = mCanvasWidth/2*mCollideAnimationFraction;
            float circleY = Utils.convertDpToPixel(75, mContext) + 1.5f*(mJetSplash.getWidth()/2);
            canvas.drawCircle(circleX, circleY, circleRadius, mSplashCirclePaint);
            drawTextCentred(canvas, mScorePaint, scoreText, circleX, circleY);

            float textX = Utils.convertDpToPixel(5, mContext) + (mCanvasWidth/2 - mHighScorePaint.measureText("High Score : " + mHighScore)/2 - Utils.convertDpToPixel(5, mContext))*mCollideAnimationFraction;
            float textY = Utils.convertDpToPixel(30, mContext) + (Utils.convertDpToPixel(75, mContext) + 2*(1.5f*(mJetSplash.getWidth()/2)) + Utils.convertDpToPixel(55, mContext) - Utils.convertDpToPixel(30, mContext))*mCollideAnimationFraction;
            canvas.drawText("High Score : " + mHighScore, textX, textY, mHighScorePaint);

        }
    }

    /**
     * Entry point for a new round: resets state, loops the background sound, then animates the
     * splash into the playfield.
     */
    public void initGame() {

        reset();
        // Loop count -1 repeats the background track until stopGame or pause.
        mStreamIds[0] = mSoundPool.play(mSoundIds[0], 0.15f, 0.15f, 1, -1, 1);

        ValueAnimator initAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        initAnimator.setDuration(750);
        initAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mInitAnimationFraction = (float) animation.getAnimatedValue();
                // Requests a redraw on the next frame so onDraw picks up the new fraction.
                postInvalidateOnAnimation();
            }
        });
        initAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INIT is entered only after the splash finishes, so taps during the animation are
                // ignored.
                mState = State.INIT;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        initAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // On the first tap in INIT the state becomes GAME_STARTED, so the next check also applies
        // and that same tap gives a thrust.
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN :
                if(mState == State.INIT) {
                    mState = State.GAME_STARTED;
                    startGame();
                }
                if(mState == State.GAME_STARTED) {
                    // Taps on the right half push the jet right (positive), taps on the left half
                    // push it left.
                    if(event.getX() > mCanvasWidth/2)
                        giveThrust(1);
                    else
                        giveThrust(-1);
                }
                break;
            default:
        }

        return super.onTouchEvent(event);
    }

    /**
     * Advances every row by ms milliseconds at mVerticalSpeed dp/s; for example 16 ms at 250 dp/s
     * moves each row 4 dp.
     */
    void moveAndUpdateBlocks(float ms) {
        for(int i=0; i<mBlocks.size(); i++) {
            mBlocks.get(i).top = mBlocks.get(i).top + (ms / 1000.0f) *  mVerticalSpeed;
            // Scores a row once its upper edge passes below the jet's bottom line, all in dp;
            // scored keeps a row from counting twice.
            if((mBlocks.get(i).top - mBlocks.get(i).height) > Utils.convertPixelsToDp(mCanvasHeight, mContext) - mJetGapBelow && !mBlocks.get(i).scored) {
                mBlocks.get(i).scored = true;
                mScore++;
                if(mScore > mHighScore) {
                    // The cue plays only the first time this game beats the old record, and not
                    // when the old record was 0.
                    if(mHighScoreAchieved == false && mHighScore != 0) {
                        mStreamIds[3] =  mSoundPool.play(mSoundIds[3], 0.25f, 0.25f, 4, 0, 1);
                    }
                    mHighScore = mScore;
                    mHighScoreAchieved = true;
                }

                // Difficulty steps at scores 1, 6, 11, 16, 26 and 51. Every staged pair keeps the
                // jet's largest swing v² / (2a) at 50 dp: 300² / 1800 = 50 and 310² / 1922 = 50,
                // so later levels only make the swing quicker.
                if(mScore == 1)
                    mVerticalSpeed = 300.0f;
                if(mScore == 6) {
                    mVerticalSpeed = 400.0f;
                    mThrustVelocityNew = 310.0f;
                    mJetCenterAccelerationNew = 961.0f;
                    mChangeThrustVelocity = true;
                }
                if(mScore == 11) {
                    mVerticalSpeed = 500.0f;
                    mThrustVelocityNew = 320.0f;
                    mJetCenterAccelerationNew = 1024.0f;
                    mChangeThrustVelocity = true;
                }
                if(mScore == 16) {
                    mVerticalSpeed = 600.0f;
                    mThrustVelocityNew = 330.0f;
                    mJetCenterAccelerationNew = 1089.0f;
                    mChangeThrustVelocity = true;
                }
                if(mScore == 26) {
                    mVerticalSpeed = 700.0f;
                    mThrustVelocityNew = 340.0f;
                    mJetCenterAccelerationNew = 1156.0f;
                    mChangeThrustVelocity = true;
                }
                if(mScore == 51) {
                    mVerticalSpeed = 800.0f;
                    mThrustVelocityNew = 350.0f;
                    mJetCenterAccelerationNew = 1225.0f;
                    mChangeThrustVelocity = true;
                }
            }
        }

        // Needs a non-empty list. At most one row per call, the oldest, is recycled once fully
        // below the screen, so the game keeps the four rows startGame creates.
        if(mBlocks.get(0).top - mBlocks.get(0).height >= Utils.convertPixelsToDp(mCanvasHeight, mContext)) {
            mBlocks.remove(0);
            Block newBlock = getNewBlock();
            // The replacement is placed 300 to 600 dp above the current topmost row.
            newBlock.top = mBlocks.get(mBlocks.size()-1).top - (float) (mMinGapVertical + (mMaxGapVertical - mMinGapVertical)*Math.random());
            mBlocks.add(newBlock);
        }

    }

    /**
     * Returns true as soon as any jet outline edge crosses any edge of a rod rectangle, checking
     * row by row.
     */
    private boolean isCollided() {
        boolean isCollided = false;

        for(int i=0; i<mBlocks.size(); i++) {

            float startPx = Utils.convertDpToPixel(mBlocks.get(i).start, mContext);
            float endPx = Utils.convertDpToPixel(mBlocks.get(i).end, mContext);
            float topPx = Utils.convertDpToPixel(mBlocks.get(i).top, mContext);
            float heightPx = Utils.convertDpToPixel(mBlocks.get(i).height, mContext);
            // The jet's top-left corner in pixels, matching where onDraw draws it.
            float offsetX = mCanvasWidth/2-mJet.getWidth()/2 + Utils.convertDpToPixel(mJetCurrentPosition, mContext);
            float offsetY = mCanvasHeight-mJet.getHeight()-Utils.convertDpToPixel(mJetGapBelow, mContext);

            // Skips rows with no vertical overlap with the jet's box: lower edge above the jet's
            // top, or upper edge below its bottom.
            if(topPx < offsetY || topPx - heightPx > mJet.getHeight()+offsetY) {
                continue;
            }

            // Each of the five outline edges is tested against the four sides of the left rod and
            // the four sides of the right rod; coordinates are truncated to whole pixels.
            for(int j=0; j<mJetCollisionPath.size(); j++) {
                // Left Rod
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        0, (int)(topPx - heightPx), (int)startPx, (int)(topPx - heightPx));
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        (int)startPx, (int)(topPx - heightPx), (int)startPx, (int)topPx);
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        (int)startPx, (int)topPx, 0, (int)topPx);
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        0, (int)topPx, 0, (int)(topPx - heightPx));

                // Right Rod
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        (int)endPx, (int)(topPx - heightPx), mCanvasWidth, (int)(topPx - heightPx));
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        mCanvasWidth, (int)(topPx - heightPx), mCanvasWidth, (int)topPx);
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        mCanvasWidth, (int)topPx, (int)endPx, (int)topPx);
                isCollided |= Utils.linesIntersect((int)(mJetCollisionPath.get(j).start.x + offsetX), (int)(mJetCollisionPath.get(j).start.y + offsetY), (int)(mJetCollisionPath.get(j).end.x + offsetX), (int)(mJetCollisionPath.get(j).end.y + offsetY),
                        (int)endPx, (int)topPx, (int)endPx, (int)(topPx - heightPx));
            }

            // Stops at the first row that hits, so later rows are not tested.
            if(isCollided)
                return isCollided;
        }

        return isCollided;
    }

    /**
     * Called from the play animator's own update when a collision is found. It ends play, saves
     * the high score and starts the crash animation.
     */
    void stopGame() {

        Log.d("GAMEDEV", "Stop Game called");
        if(mPlayAnimator != null) {
            mPlayAnimator.cancel();
            // Removing listeners after cancel keeps the repeat listener from changing mRepeatCount
            // later.
            mPlayAnimator.removeAllListeners();
        }
        mState = State.COLLIDED;
        // commit writes the preference before returning.
        settings.edit().putInt("highscore", mHighScore).commit();

        mCollideAnimator =  ValueAnimator.ofFloat(0.0f, 1.0f);
        mCollideAnimator.setDuration(750);
        mCollideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCollideAnimationFraction = (Float)animation.getAnimatedValue();
                mJetPaint.setAlpha((int)(255*(1-mCollideAnimationFraction)));
                postInvalidateOnAnimation();
            }
        });
        mCollideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mState = State.FINISHED;
                // The animator is not reused after this, so its listeners are dropped.
                mCollideAnimator.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // setCollideListener must have been called before any collision; the listener hears the
        // score before the crash animation starts.
        mCollideListener.onCollide(mScore);
        mCollideAnimator.start();
        // The background loop stops and the crash sound plays once at full volume.
        mSoundPool.stop(mStreamIds[0]);
        mStreamIds[1] = mSoundPool.play(mSoundIds[1], 1.0f, 1.0f, 5, 0, 1);

    }

    /**
     * Rows are built only when the list is empty, so a resume keeps the rows in play and only
     * replaces the animator.
     */
    void startGame() {

        // procedure to draw block
        if(mBlocks.size() == 0) {
            Block block1 = getNewBlock();
            // The first row's lower edge starts at the top of the screen, so it begins fully above
            // view; each later row sits a random 300 to 600 dp higher.
            block1.top = 0;
            mBlocks.add(block1);
            Block block2 = getNewBlock();
            block2.top = block1.top - (float) (mMinGapVertical + (mMaxGapVertical - mMinGapVertical) * Math.random());
            mBlocks.add(block2);
            Block block3 = getNewBlock();
            block3.top = block2.top - (float) (mMinGapVertical + (mMaxGapVertical - mMinGapVertical) * Math.random());
            mBlocks.add(block3);
            Block block4 = getNewBlock();
            block4.top = block3.top - (float) (mMinGapVertical + (mMaxGapVertical - mMinGapVertical) * Math.random());
            mBlocks.add(block4);
        }

        // procedure to move Jet
        mPlayAnimator =  ValueAnimator.ofFloat(0.0f, 1.0f);
        // A 10 s animator repeated forever serves only as a frame clock; its value is ignored.
        mPlayAnimator.setDuration(10000);
        mPlayAnimator.setRepeatCount( ObjectAnimator.INFINITE);
        mPlayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                // Collision is checked before moving, so the frame that hits draws the positions
                // that caused it.
                if(isCollided()) {
                    stopGame();
                }
                else {
                    // Frame length is total play time minus the previous total; with residue 0, 2
                    // cycles done and 350 ms into the current one, the total is 20350, and after a
                    // total of 20333 the rows move for 17 ms.
                    moveAndUpdateBlocks(mPlayTimeResidue + mRepeatCount * 10000 + animation.getCurrentPlayTime() - mPlayTime);

                    mPlayTime = mPlayTimeResidue + mRepeatCount * 10000 + animation.getCurrentPlayTime();

                    float jetPrevPosition = mJetCurrentPosition;

                    if(!mStickAtCenterFlag) {

                        // Points the acceleration toward the center for whichever side the jet was
                        // on last frame.
                        if (mJetCurrentPosition > 0)
                            mJetCenterAcceleration = -Math.abs(mJetCenterAcceleration);
                        else
                            mJetCenterAcceleration = Math.abs(mJetCenterAcceleration);

                        // x = x0 + v0·t + ½·a·t² with t in seconds since the thrust; from x0 0
                        // with v0 300 and a -900, the jet reaches 300·(1/3) - 450·(1/9) = 50 dp at
                        // t = 1/3 s.
                        mJetCurrentPosition = mJetStartPosition + (mJetStartVelocity * (mPlayTime - mThrustStartTime) / 1000.0f) + (0.5f * mJetCenterAcceleration * ((mPlayTime - mThrustStartTime) * (mPlayTime - mThrustStartTime) / 1000000.0f));
                        // A sign change means the jet crossed the center; an ordinary return is
                        // caught and held there at rest.
                        if (mJetCurrentPosition * jetPrevPosition < 0.0f && mSuddenThrust == false) {
                            mJetCurrentPosition = 0.0f;
                            mJetStartPosition = 0.0f;
                            mJetStartVelocity = 0.0f;
                            mJetCurrentVelocity = 0.0f;
                            mStickAtCenterFlag = true;
                        }
                        else if (mJetCurrentPosition * jetPrevPosition < 0.0f) {
                            mSuddenThrust = false;
                            mJetStartVelocity = mThrustVelocity;
                            mJetStartPosition = mJetCurrentPosition;
                            if (mJetStartPosition < 0.0f)
                                mJetStartVelocity = -Math.abs(mJetStartVelocity);
                            else
                                mJetStartVelocity = Math.abs(mJetStartVelocity);
                            mThrustStartTime = mPlayTime;
                            mJetCurrentVelocity = mJetStartVelocity;
                        } else {
                            mJetCurrentVelocity = mJetStartVelocity + mJetCenterAcceleration * (mPlayTime - mThrustStartTime) / 1000.0f;
                        }
                    }
                    postInvalidateOnAnimation();
                }
            }
        });

        mPlayAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Each completed 10 s cycle resets getCurrentPlayTime, so the count keeps the
                // total play time growing.
                mRepeatCount++;
            }
        });

        mPlayAnimator.start();
    }

    void giveThrust(int direction) {

        // The thrust sound is panned, louder on the side the tap came from.
        if(direction > 0)
            mStreamIds[2] = mSoundPool.play(mSoundIds[2], 0.05f, 0.1f, 2, 0, 1);
        else
            mStreamIds[2] = mSoundPool.play(mSoundIds[2], 0.1f, 0.05f, 2, 0, 1);

        // Each thrust starts a new arc from the jet's present position and time.
        mThrustStartTime = mPlayTime;
        mJetStartPosition = mJetCurrentPosition;
        mStickAtCenterFlag = false;
        // Sign is reset to positive; the frame update flips it toward the center.
        mJetCenterAcceleration = Math.abs(mJetCenterAcceleration);

        // Staged level values take effect here, between arcs.
        if(mChangeThrustVelocity) {
            mThrustVelocity = mThrustVelocityNew;
            mJetCenterAcceleration = mJetCenterAccelerationNew;
            mChangeThrustVelocity = false;
        }

        if(direction > 0) {
            mJetStartVelocity = mThrustVelocity;
            // When the full swing v² / (2a) would pass the 180 dp mark less half the jet width,
            // the start speed is lowered to √(2·a·distance) so the arc peaks there. From position
            // 120 with a half width of about 25 dp, distance is 35 < 50, giving √63000 ≈ 251 dp/s.
            if(((mThrustVelocity*mThrustVelocity)/(2*mJetCenterAcceleration)) > 180 - mJetCurrentPosition - Utils.convertPixelsToDp(mJet.getWidth()/2, mContext)) {
                float distance = 180 - mJetCurrentPosition - Utils.convertPixelsToDp(mJet.getWidth()/2, mContext);
                mJetStartVelocity = (float)Math.sqrt(2 * mJetCenterAcceleration * distance);
            }
        }
        else {
            mJetStartVelocity = -mThrustVelocity;
            // Same limit on the left side, measured from the mirrored mark.
            if(((mThrustVelocity*mThrustVelocity)/(2*mJetCenterAcceleration)) > mJetCurrentPosition + 180 - Utils.convertPixelsToDp(mJet.getWidth()/2, mContext)) {
                float distance = mJetCurrentPosition + 180 - Utils.convertPixelsToDp(mJet.getWidth()/2, mContext);
                mJetStartVelocity = - (float)Math.sqrt(2 * mJetCenterAcceleration * distance);
            }
        }

        mJetCurrentVelocity = mJetStartVelocity;

        mSuddenThrust = false;
        // Set only when start position and velocity have opposite signs, so the frame update lets
        // the jet cross the center.
        if(mJetStartPosition * mJetStartVelocity != 0.0f && mJetStartPosition * mJetStartVelocity < 0.0f)
            mSuddenThrust = true;
    }

    void pause() {
        // The high score is saved on every pause, whatever the state.
        settings.edit().putInt("highscore", mHighScore).commit();
        if(mState == State.GAME_STARTED) {
            if(mPlayAnimator != null) {
                mPlayAnimator.cancel();
                mPlayAnimator = null;
            }
            // The current animator is discarded, so its play time is folded into the residue and
            // the new animator counts from zero.
            mPlayTimeResidue = mPlayTime;
            mRepeatCount = 0;
        }
        // Pauses the background stream; resume continues it.
        mSoundPool.pause(mStreamIds[0]);
    }

    void resume() {

        if(mState == State.GAME_STARTED) {
            // Restarts the frame clock only if a game was in progress; other phases need nothing
            // restarted.
            startGame();
        }
        mSoundPool.resume(mStreamIds[0]);
    }

    Block getNewBlock() {
        float width = (float) (mMinGapHorizontal + (mMaxGapHorizontal - mMinGapHorizontal)*Math.random());
        // Center is drawn so the whole gap stays inside the canvas width in dp.
        float center = (float) (width/2 + (Utils.convertPixelsToDp(mCanvasWidth, mContext)-width/2-width/2)*Math.random());

        // In 8 of 10 rows, draws are repeated while the gap still covers the jet's spot at the 180
        // dp mark, forcing the player to move; the other rows keep their first draw.
        if (Math.random() < 0.8) {
            while (ifJetCanPass(center, width)) {
                width = (float) (mMinGapHorizontal + (mMaxGapHorizontal - mMinGapHorizontal) * Math.random());
                center = (float) (width / 2 + (Utils.convertPixelsToDp(mCanvasWidth, mContext) - width / 2 - width / 2) * Math.random());
            }
        }

        // top 0 is a placeholder; every caller sets top afterwards.
        return new Block(center - width/2, center + width/2, 0, (float) (mMinRodHeight + (mMaxRodHeight - mMinRodHeight)* Math.random()));
    }

    /**
     * True when the gap reaches more than half the jet's width past the 180 dp mark on both sides.
     * With half width 25 dp, width 160 centered at 180 spans 100 to 260 and passes; centered at 80
     * it spans 0 to 160 and does not.
     */
    boolean ifJetCanPass(float center, float width) {
        if(center - width/2 < 180 - Utils.convertPixelsToDp(mJet.getWidth()/2, mContext) && width/2 + center > Utils.convertPixelsToDp(mJet.getWidth()/2, mContext) + 180)
            return true;
        else
            return false;
    }

    /**
     * Must be set before a collision can happen; stopGame calls it unconditionally.
     */
    public void setCollideListener(CollideListener collideListener) {
        mCollideListener = collideListener;
    }

    /**
     * Must be set before INIT is drawn; onDraw toggles its visibility.
     */
    public void setInstructions(Instructions instructions) {
        mInstructions = instructions;
    }

    /**
     * Offsets the text by the center of its measured bounds so its visible ink, not its baseline,
     * lands on (cx, cy); the shared textBounds avoids a new Rect per call.
     */
    public void drawTextCentred(Canvas canvas, Paint paint, String text, float cx, float cy){
        paint.getTextBounds(text, 0, text.length(), textBounds);
        canvas.drawText(text, cx - textBounds.exactCenterX(), cy - textBounds.exactCenterY(), paint);
    }
}
