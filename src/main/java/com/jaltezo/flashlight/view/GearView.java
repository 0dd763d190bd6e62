/*
 * Draws a gear strip that the user drags sideways and turns the drag into a level. On layout the
 * bitmap is scaled to the view size. Each touch move sets offset, the distance dragged since
 * ACTION_DOWN, and onDraw subtracts it from the committed position level * levelWidth, wrapping
 * around the bitmap width so the strip loops. While dragging, the rounded level goes to the
 * LevelChanageListener and the raw drag to the onScrollListener. On release, fitLevel folds the
 * drag into level and clears offset, and a tick sound plays while the drag passes step boundaries.
 */
package com.jaltezo.flashlight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.jaltezo.flashlight.R;

public class GearView extends View {

    private static final String TAG = "GearView";

    private static final int ITEM_HOVER_DELAY = 450;

    protected Context mContext;

    private Bitmap gearBitmap;
    private float lastX;
    private float lastY;
    private int bw;

    private final int totalLevel = 2;
    /**
     * Committed position in level steps; it stays a float, so a release between steps leaves it
     * fractional instead of snapping to a whole step.
     */
    private float level = 1;
    private float levelWidth;

    private LevelChanageListener levelChanageListener;

    private SoundPool mSoundPool;
    private int id;
    private boolean isSound = true;
    /**
     * Signed drag distance since ACTION_DOWN (positive when the finger moved right); it is zero
     * between drags.
     */
    private float offset = 0;

    private long lastPlayTime = 0;
    private int currentVolume;
    private int maxVolume;
    private boolean isMove = false;

    private onScrollListener mScrollListestener = null;

    public GearView(Context context) {
        super(context);
        sharedConstructor(context);
    }

    public GearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context);
    }

    public GearView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context);
    }

    private void sharedConstructor(Context context) {
        mContext = context;
        BitmapDrawable drawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.gear);
        gearBitmap = drawable.getBitmap();

        // If creating the pool throws, the exception is printed and reported to Crashlytics
        // instead of propagating.
        try {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        id = mSoundPool.load(context, R.raw.gear, 1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getHeight() > 0 && getWidth() > 0) {
            // Scales to exactly the view size, so afterwards bw equals the view width and onDraw's
            // source rectangles map one to one onto view pixels; it is skipped while the view is
            // unsized because createScaledBitmap rejects zero dimensions.
            gearBitmap = Bitmap.createScaledBitmap(gearBitmap, getWidth(), getHeight(), true);
        }

        bw = gearBitmap.getWidth();
        // A full bitmap width spans totalLevel level steps.
        levelWidth = (float) bw / totalLevel;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pool is created only in the constructor, so this frees its sound resources for good.
        mSoundPool.release();
    }

    public void setIsSound(boolean is) {
        isSound = is;
    }

    public void playSound() {
        if (isSound) {
            mSoundPool.play(id, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public void invalidate() {
        super.invalidate();
    }

    public void setmScrollListestener(onScrollListener l) {
        mScrollListestener = l;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMove = false;
                // Release and cancel both commit the drag; fitLevel reads the offset field set by
                // the last move.
                fitLevel(offset);
                break;
            case MotionEvent.ACTION_DOWN:
                // Every later move measures from this point, not from the previous move, so
                // xOffset is the whole drag: pressing at x=300 and moving to x=420 gives +120.
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                float xOffset = (lastX - event.getX()) * (-1);
                if (null != mScrollListestener) {
                    mScrollListestener.onScroll(MotionEvent.ACTION_MOVE, xOffset, event.getX());
                }
                offset = xOffset;
                // Ticks within a tenth of a step of a boundary. With levelWidth 200, a drag of 195
                // ticks (remainder 195 ≥ 180) but 100 does not; plays are at least 20 ms apart.
                float tempX = Math.abs(xOffset % levelWidth);
                if (tempX <= levelWidth / 10f || tempX >= levelWidth * 9f / 10f) {
                    if (System.currentTimeMillis() - lastPlayTime > 20) {
                        lastPlayTime = System.currentTimeMillis();
                        playSound();
                    }
                }
                invalidate();
                setLevelAction(offset);
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming to this view.
        return true;
    }

    /**
     * Previews the level for the current drag without changing level. With bw 400, levelWidth 200
     * and level 1, a drag of +100 gives 100 → 0.5 → 1, and +250 gives -50 + 400 = 350 → 1.75 → 2.
     */
    private void setLevelAction(float xOffset) {
        float tempLeft = level * levelWidth - xOffset;
        // Wraps by at most one bw, so the result lands in [0, bw] only while the raw value is
        // within one bitmap width of that range; 0 and bw show the same picture but round to 0 and
        // totalLevel.
        if (tempLeft > bw) {
            tempLeft -= bw;
        }
        if (tempLeft < 0) {
            tempLeft += bw;
        }
        float tempLevel = tempLeft / levelWidth;

        if (levelChanageListener != null) {
            levelChanageListener.levelChanage(Math.round(tempLevel));
        }
    }
    /**
     * Same wrap as setLevelAction, but the unrounded result is stored in level and offset is
     * reset, so the next drag starts from the committed position.
     */
    public void fitLevel(float xOffset) {
        float tempLeft = level * levelWidth - offset;
        if (tempLeft > bw) {
            tempLeft -= bw;
        }
        if (tempLeft < 0) {
            tempLeft += bw;
        }
        level = tempLeft / levelWidth;

        if (levelChanageListener != null) {
            levelChanageListener.levelChanage(Math.round(level));
        }
        offset = 0;
    }

    public void setLevelChanageListener(LevelChanageListener levelChanageListener) {
        this.levelChanageListener = levelChanageListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int canvasWidth = canvas.getWidth();
        bw = gearBitmap.getWidth();
        int bh = gearBitmap.getHeight();

        // start of the visible part, wrapped into the bitmap width
        int left = (int) (level * levelWidth - offset);
        if (left > bw) {
            left -= bw;
        }
        if (left < 0) {
            left += bw;
        }

        // right half of the view: left..right1, wrapping to left2..right2
        int right1 = left + canvasWidth / 2;
        int left2 = 0;
        int right2 = 0;
        // When the right half runs past the bitmap end, the rest is taken from the bitmap start
        // (0..right2) and drawn just after the first piece.
        if (right1 > bw) {
            right2 = right1 - bw;
            right1 = bw;
        }
        // left half of the view: left3..right3, wrapping to left4..right4
        int right3 = left;
        int left3 = left - canvasWidth / 2;
        int left4 = 0;
        int right4 = 0;
        if (left3 < 0) {
            left3 += bw;
            right3 += bw;
            // Example with bw and canvas width both 400 and left 100: left3 becomes 300 and right3
            // 500, so the left half is bitmap 300..400 at view 0..100 followed by bitmap 0..100 at
            // view 100..200.
            if (right3 > bw) {
                right4 = left;
                right3 = bw;
            }
        }
        // Only non-empty pieces are drawn. Right-half pieces start at the view centre and go
        // right; left-half pieces end at the centre and go left, with the left4..right4 piece
        // nearest the centre.
        if (right1 > left) {
            canvas.drawBitmap(gearBitmap, new Rect(left, 0, right1, bh), new RectF(canvasWidth / 2f, 0, canvasWidth / 2f + right1 - left, bh), null);
        }
        if (right2 > left2) {
            canvas.drawBitmap(gearBitmap, new Rect(left2, 0, right2, bh), new RectF(canvasWidth / 2f + right1 - left, 0, canvasWidth / 2f + right1 - left + right2 - left2, bh), null);
        }
        if (right4 > left4) {
            canvas.drawBitmap(gearBitmap, new Rect(left4, 0, right4, bh), new RectF(canvasWidth / 2f - (right4 - left4), 0, canvasWidth / 2f, bh), null);
        }
        if (right3 > left3) {
            canvas.drawBitmap(gearBitmap, new Rect(left3, 0, right3, bh), new RectF(canvasWidth / 2f - (right4 - left4) - (right3 - left3), 0, canvasWidth / 2f - (right4 - left4), bh), null);
        }
    }

    public interface onScrollListener {
        public abstract void onScroll(int action, float distanceX, float currentX);
    }

    public interface LevelChanageListener {
        public abstract void levelChanage(int level);
    }
}
