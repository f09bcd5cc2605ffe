/*
 * Draws the knob bitmap centred in the view and the light bitmap on a circle inside it, at the
 * angle for the current value. A touch turns the finger's change of angle into whole value steps
 * of 2.7 degrees, clamps the value to 0..100 and reports the applied change to the listener. While
 * the knob is held, an optional pager is locked, so horizontal drags turn the knob instead of
 * changing pages. setValue is the outside way in, used for example by refreshVolume, and does not
 * notify the listener.
 */
package com.evrania.musicplayer.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrania.musicplayer.R;
import com.evrania.musicplayer.viewgroups.StopSwipeViewPager;

/**
 * A turning knob for a value of 0..100. The light on its rim points from -135 degrees (0) to
 * +135 degrees (100). Turning it by touch reports each change of value as a delta.
 */
public class RotaryKnobView extends View {

    public interface RotaryKnobListener {
        void onKnobChanged(int arg);
    }

    /**
     * 270 degrees of sweep divided over 100 values.
     */
    private static final float DEGREES_PER_VALUE = 2.7f;

    private final Bitmap mKnob;
    private final Bitmap mLight;
    private final int mKnobSize;
    private final int mLightSize;
    private final Rect mRect = new Rect();
    private int mValue;
    /**
     * The angle where the last applied step ended, not the raw last touch, so the parts of a step
     * left over are carried forward.
     */
    private float mLastAngle;
    private RotaryKnobListener mListener;
    private StopSwipeViewPager mStopSwipeViewPager;

    public RotaryKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mKnob = BitmapFactory.decodeResource(getResources(), R.drawable.knb_apatinis);
        mLight = BitmapFactory.decodeResource(getResources(), R.drawable.knb_light);
        mKnobSize = getResources().getDimensionPixelSize(R.dimen.eq_knob_size);
        mLightSize = getResources().getDimensionPixelSize(R.dimen.eq_knob_upper_size);
        // Starts where the knob labels start.
        mValue = Integer.parseInt(getResources().getString(R.string.eq_default_knob_value));
    }

    public void setKnobListener(RotaryKnobListener listener) {
        mListener = listener;
    }

    /**
     * The pager (null where there is none) stops swiping while the knob is held.
     */
    public void setStopSwipeViewPager(StopSwipeViewPager pager) {
        mStopSwipeViewPager = pager;
    }

    public void setValue(int value) {
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The knob is drawn no larger than its dimension or the view's shorter side.
        int size = Math.min(mKnobSize, Math.min(getWidth(), getHeight()));
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        mRect.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawBitmap(mKnob, null, mRect, null);

        // Value 0 gives -135 degrees, 50 gives 0 (straight up) and 100 gives +135.
        double angle = Math.toRadians(mValue * DEGREES_PER_VALUE - 135);
        // Keeps the light inside the rim: its centre lies half a light size in from the knob's
        // edge.
        int radius = (size - mLightSize) / 2;
        // Sine for x and minus cosine for y, because 0 degrees points up, angles grow clockwise
        // and screen y grows downward.
        int lx = cx + (int) (radius * Math.sin(angle));
        int ly = cy - (int) (radius * Math.cos(angle));
        mRect.set(lx - mLightSize / 2, ly - mLightSize / 2, lx + mLightSize / 2, ly + mLightSize / 2);
        canvas.drawBitmap(mLight, null, mRect, null);
    }

    /**
     * Degrees clockwise from the top of the knob to the touch point.
     */
    private float touchAngle(MotionEvent event) {
        // A touch to the right of the centre gives 90, one straight below gives plus or minus 180.
        return (float) Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
    }

    private void lockPager(boolean lock) {
        if (mStopSwipeViewPager != null) {
            mStopSwipeViewPager.setLockEnabled(lock);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the down event makes the view receive the following moves.
                lockPager(true);
                mLastAngle = touchAngle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = touchAngle(event);
                // A move from 170 to -170 degrees gives -340, which is wrapped to +20.
                float turn = angle - mLastAngle;
                // Crossing the bottom of the knob wraps the angle around.
                if (turn > 180) {
                    turn -= 360;
                } else if (turn < -180) {
                    turn += 360;
                }
                // A turn of 4 degrees gives 4 / 2.7 = 1.48, rounded to 1 step; a turn of 1 degree
                // rounds to 0 and changes nothing.
                int newValue = Math.max(0, Math.min(100, mValue + Math.round(turn / DEGREES_PER_VALUE)));
                int delta = newValue - mValue;
                if (delta != 0) {
                    // Moving mLastAngle by the applied steps keeps the rest: after a 4 degree
                    // turn, 2.7 is applied and 1.3 carried. Past either end the delta is 0 and
                    // mLastAngle stays, so the finger has to come back to where the end was
                    // reached before the value moves again.
                    mLastAngle += delta * DEGREES_PER_VALUE;
                    setValue(newValue);
                    if (mListener != null) {
                        // The listener gets the change, not the new value.
                        mListener.onKnobChanged(delta);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel also unlocks, so a gesture taken over elsewhere does not leave the
                // pager locked.
                lockPager(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
