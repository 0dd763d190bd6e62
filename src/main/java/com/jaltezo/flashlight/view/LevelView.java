/*
 * Shows three mode icons (light, SOS and strobe) as a looping carousel, with the selected icon
 * centred and its neighbours half cut off at the edges. Drag reports come in through upDateView.
 * Once a drag passes the thresholds, the level moves one place around the cycle and a 300 ms slide
 * of half the view width starts, during which mDeltaX shifts every drawn icon. When the slide
 * ends, the base positions are reset for the new level and the LevelListener is told. Extra copies
 * drawn on both sides keep the cycle continuing past the edges while it slides.
 */
package com.jaltezo.flashlight.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.jaltezo.flashlight.R;

public class LevelView extends View {


    private Bitmap mSosBitmap = null;
    private Bitmap mStrobeBitmap = null;
    private Bitmap mLight = null;
    private float mDeltaX = 0;
    private Paint mPaint = null;
    private float mPadingTop = 0;
    private ValueAnimator mAnimator = null;
    /**
     * Base x of each icon's left edge for the current level, before mDeltaX is added; the centred
     * icon gets (width - iconWidth) / 2.
     */
    float left_light;
    float left_sos;
    float left_strobe;
    float width = 0;
    private LevelListener mLevelListener = null;
    private GearView mGearView = null;
    /**
     * Mode ids passed to LevelListener.LevelAction; in this class they are only compared, never
     * used as positions.
     */
    interface LEVEL {
        int SOS = 0;
        int LIGHT = 1;
        int STROBE = 8;
    }

    public LevelView(Context context) {
        super(context);
        mPaint = new Paint();
    }

    private int level = LEVEL.LIGHT;
    /**
     * Set from the start of a slide until it ends; upDateView ignores moves while it is true, so
     * slides never overlap.
     */
    private boolean isAnimtion = false;


    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
    }

    public void setmLevelListener(LevelListener mLevelListener,GearView gearView) {
        this.mLevelListener = mLevelListener;
        this.mGearView=gearView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout, so the icons are decoded and rescaled again each time and follow
        // any height change.
        initBitmap();
    }

    private void initBitmap() {
        mPadingTop = 10f * getResources().getDisplayMetrics().density;
        mSosBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sos_img);
        mLight = BitmapFactory.decodeResource(getResources(), R.drawable.light);
        mStrobeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.strobe);
        // All three icons use the SOS icon's scale, so they keep their proportions and SOS exactly
        // fills the height minus 10dp top and bottom. Example: a 100 px view at density 2 has
        // padding 20, and a 120 px SOS image gets scale (100 - 40) / 120 = 0.5.
        float scale = (getHeight() - 2 * mPadingTop) / (mSosBitmap.getHeight() * 1f);
        mSosBitmap = Bitmap.createScaledBitmap(mSosBitmap, (int) ((mSosBitmap.getWidth() * scale)), (int) (mSosBitmap.getHeight() * scale), true);
        mLight = Bitmap.createScaledBitmap(mLight, (int) ((mLight.getWidth() * scale)), (int) (mLight.getHeight() * scale), true);
        mStrobeBitmap = Bitmap.createScaledBitmap(mStrobeBitmap, (int) ((mStrobeBitmap.getWidth() * scale)), (int) (mStrobeBitmap.getHeight() * scale), true);
        width = getWidth();
        left_light = (width - mLight.getWidth()) / 2;
        // Starts in the LIGHT layout: light centred, SOS half showing at the right edge, strobe
        // half showing at the left.
        left_sos = width - mSosBitmap.getWidth() / 2;
        left_strobe = -mStrobeBitmap.getWidth() / 2;
    }


    /**
     * currentX of the last step; it starts at 0 and is not reset between drags.
     */
    private float lastStepX = 0;

    /**
     * Takes the same arguments as onScrollListener.onScroll: action, drag since the press, and the
     * current x.
     */
    public void upDateView(int action, float deltaX, float currentX) {
        // One step needs three things: this drag has moved over 20dp, the finger has moved 20dp
        // since the last step, and no slide is running.
        if (action == MotionEvent.ACTION_MOVE && Math.abs(deltaX) > 20 * getResources().getDisplayMetrics().density && Math.abs(currentX - lastStepX) > 20 * getResources().getDisplayMetrics().density && !isAnimtion) {
            lastStepX = currentX;
            // Positive deltaX (finger moving right) steps SOS → LIGHT → STROBE → SOS and slides
            // right by width / 2; negative steps back and slides left. level changes before the
            // slide so the end handler knows the target.
            switch (level) {
                case LEVEL.SOS:
                    if (deltaX > 0) {
                        level = LEVEL.LIGHT;
                        mAnimator = ValueAnimator.ofFloat(0f, (width) / 2);
                    } else {
                        level = LEVEL.STROBE;
                        mAnimator = ValueAnimator.ofFloat(0f, -(width) / 2);
                    }
                    break;
                case LEVEL.LIGHT:
                    if (deltaX > 0) {
                        level = LEVEL.STROBE;
                        mAnimator = ValueAnimator.ofFloat(0f, (width) / 2);
                    } else {
                        level = LEVEL.SOS;
                        mAnimator = ValueAnimator.ofFloat(0f, -(width) / 2);
                    }
                    break;
                case LEVEL.STROBE:
                    if (deltaX > 0) {
                        level = LEVEL.SOS;
                        mAnimator = ValueAnimator.ofFloat(0f, (width) / 2);
                    } else {
                        level = LEVEL.LIGHT;
                        mAnimator = ValueAnimator.ofFloat(0f, -(width) / 2);
                    }
                    break;
                default:
                    break;
            }
            // Each frame stores the shift in mDeltaX and redraws, moving every icon drawn in
            // onDraw together.
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mDeltaX = (Float) animation.getAnimatedValue();
                    invalidate();
                }

            });
            mAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    isAnimtion = true;

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clearing mDeltaX while moving the base positions keeps the picture still
                    // when the icons are equal in width: a base shifted by width / 2 equals the
                    // new level's base, e.g. light at (width - w) / 2 plus width / 2 gives width -
                    // w / 2.
                    isAnimtion = false;
                    mDeltaX = 0;
                    if (level == LEVEL.LIGHT) {
                        left_light = (width - mLight.getWidth()) / 2;
                        left_sos = width - mSosBitmap.getWidth() / 2;
                        left_strobe = -mStrobeBitmap.getWidth() / 2;
                        if(mLevelListener!=null){
                            mLevelListener.LevelAction(LEVEL.LIGHT);
                            level = LEVEL.LIGHT;
                        }
                    } else if (level == LEVEL.SOS) {
                        left_light = -mLight.getWidth() / 2;
                        left_sos = (width - mSosBitmap.getWidth()) / 2;
                        left_strobe = width - mStrobeBitmap.getWidth() / 2;
                        if(mLevelListener!=null){
                            mLevelListener.LevelAction(LEVEL.SOS);
                            level = LEVEL.SOS;
                        }
                    } else {
                        left_light = width - mLight.getWidth() / 2;
                        left_sos = -mSosBitmap.getWidth() / 2;
                        left_strobe = (width - mStrobeBitmap.getWidth()) / 2;
                        if(mLevelListener!=null){
                            mLevelListener.LevelAction(LEVEL.STROBE);
                            level = LEVEL.STROBE;
                        }
                    }

                    invalidate();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            mAnimator.setDuration(300);
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.start();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(mLight, left_light + mDeltaX, mPadingTop, mPaint);
        canvas.drawBitmap(mSosBitmap, left_sos + mDeltaX, mPadingTop, mPaint);
        canvas.drawBitmap(mStrobeBitmap, left_strobe + mDeltaX, mPadingTop, mPaint);
        // Left-edge distance between neighbouring icons in the cycle. For width 1000 and 100 px
        // icons, 500 - 50 + 50 = 500, so neighbours sit half a view apart, the same as one slide.
        float strobe_sos_left = width/2-mStrobeBitmap.getWidth()/2+mSosBitmap.getWidth()/2;
        float sos_light_left = width/2-mSosBitmap.getWidth()/2+mLight.getWidth()/2;
        float light_strobe_left = width/2-mLight.getWidth()/2+mStrobeBitmap.getWidth()/2;
        // Copies continue the SOS, LIGHT, STROBE order to the left of the strobe icon; the lines
        // below do the same to the right of the SOS icon, so icons keep arriving from the edge
        // during a slide.
        canvas.drawBitmap(mSosBitmap, left_strobe + mDeltaX-strobe_sos_left, mPadingTop, mPaint);
        canvas.drawBitmap(mLight, left_strobe + mDeltaX-strobe_sos_left-sos_light_left, mPadingTop, mPaint);
        
        
        canvas.drawBitmap(mStrobeBitmap, left_sos + mDeltaX+strobe_sos_left, mPadingTop, mPaint);
        canvas.drawBitmap(mLight, left_sos + mDeltaX+strobe_sos_left+light_strobe_left, mPadingTop, mPaint);
        
        // Third and fourth copies out on the left, continuing the same order.
        canvas.drawBitmap(mStrobeBitmap, left_strobe + mDeltaX-strobe_sos_left-sos_light_left-light_strobe_left, mPadingTop, mPaint);
        canvas.drawBitmap(mSosBitmap, left_strobe + mDeltaX-strobe_sos_left-sos_light_left-light_strobe_left-strobe_sos_left, mPadingTop, mPaint);
        
        // Third and fourth copies out on the right side, beyond SOS.
        canvas.drawBitmap(mSosBitmap, left_sos + mDeltaX+strobe_sos_left+light_strobe_left+sos_light_left, mPadingTop, mPaint);
        canvas.drawBitmap(mStrobeBitmap, left_sos + mDeltaX+strobe_sos_left+light_strobe_left+sos_light_left+light_strobe_left, mPadingTop, mPaint);

    }

    public interface LevelListener {
        public void LevelAction(int level);
    }
}
