/*
 * A touch stick whose knob offset is kept in mX and mY as fractions of the region radius. Touches
 * and setPosition both go through moveTo. It clamps the offset to the unit circle, stores and
 * redraws a changed position, then reports onMove followed by direction. Letting go sends the knob
 * back to the centre, or only sideways without fixed height, and then calls onFinish.
 */
package com.mitabex.rcfpv.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The stick. The knob's place is kept as a fraction of the region's radius, x to the right and
 * y upwards; listeners get it in pixels from the centre, with the radius.
 */
public class RockerView extends View {

    public enum DirectionMode { DIRECTION_4_ROTATE_45 }

    public enum CallBackMode { CALL_BACK_MODE_STATE_DISTANCE_CHANGE }

    public enum Direction { DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_LEFT, DIRECTION_DOWN, DIRECTION_CENTER }

    public interface OnShakeListener {
        void onMove(RockerView rockerView, float x, float y, int radius);

        void direction(RockerView rockerView, Direction direction, double angle, int distance_x, int distance_y);

        void onFinish(RockerView rockerView);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnShakeListener mListener;
    private boolean isFixHeight = true;
    private boolean isGravityMode;
    private float mX;
    private float mY;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** DIRECTION_4_ROTATE_45 is the only direction mode, and the one that moveTo reports. */
    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        mListener = listener;
    }

    /** CALL_BACK_MODE_STATE_DISTANCE_CHANGE is the only mode, and the one that moveTo follows. */
    public void setCallBackMode(CallBackMode mode) {
    }

    /** true: the knob springs back to the centre when let go; false: it starts at the bottom and keeps its height. */
    public void setFixHeight(boolean fixHeight) {
        isFixHeight = fixHeight;
        mX = 0;
        mY = fixHeight ? 0 : -1;
        invalidate();
    }

    /** In gravity mode touch is ignored and only setPosition moves the knob. */
    public void setIsGravityMode(boolean gravityMode) {
        isGravityMode = gravityMode;
    }

    /** The custom mode changes nothing in how this stick moves or reports. */
    public void setIsJohnCustomMode(boolean johnCustomMode) {
    }

    public int getRegionRadius() {
        return Math.min(getWidth(), getHeight()) / 2;
    }

    /** x and y from -100 to 100, in percent of the region's radius. */
    public void setPosition(int x, int y) {
        moveTo(x / 100f, y / 100f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout the radius is 0 and the division below would give infinities, so such
        // touches are refused.
        if (isGravityMode || getRegionRadius() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Without fixed height the knob keeps its height and only returns to x = 0.
                // onFinish is called even when the position did not change.
                moveTo(0, isFixHeight ? 0 : mY);
                if (mListener != null) {
                    mListener.onFinish(this);
                }
                break;
            default:
                // Converts the touch to radius fractions with y upwards. On a 200 by 200 view, a
                // touch at (150, 50) gives (0.5, 0.5).
                moveTo((event.getX() - getWidth() / 2f) / getRegionRadius(),
                        (getHeight() / 2f - event.getY()) / getRegionRadius());
                break;
        }
        return true;
    }

    private void moveTo(float x, float y) {
        float length = (float) Math.hypot(x, y);
        // Points past the edge are pulled back onto the circle along the same angle: (1.2, 0.9)
        // has length 1.5 and becomes (0.8, 0.6).
        if (length > 1) {
            x /= length;
            y /= length;
        }
        // CALL_BACK_MODE_STATE_DISTANCE_CHANGE: listeners hear only of a change
        if (x == mX && y == mY) {
            return;
        }
        mX = x;
        mY = y;
        invalidate();
        if (mListener == null) {
            return;
        }
        int radius = getRegionRadius();
        mListener.onMove(this, x * radius, y * radius, radius);
        double angle = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
        // The angle runs from 0 to 360 degrees, counter-clockwise from the right. Adding 45 before
        // dividing by 90 gives quarters centred on the axes, in the enum's order. For example, 350
        // gives 35 / 90 = 0, right; 100 gives 1, up; 200 gives 2, left; 300 gives 3, down. Only an
        // exact (0, 0) is centre.
        Direction direction = x == 0 && y == 0 ? Direction.DIRECTION_CENTER
                : Direction.values()[(int) ((angle + 45) % 360 / 90)];
        // onMove got exact pixels; here the distances are cut to whole pixels toward zero.
        mListener.direction(this, direction, angle, (int) (x * radius), (int) (y * radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getRegionRadius();
        mPaint.setColor(0x60FFFFFF);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
        mPaint.setColor(isGravityMode ? 0xFFFFC107 : 0xFFFFFFFF);
        // The knob centre travels two thirds of the radius. At full deflection the knob's edge, a
        // third of the radius further out, meets the region's edge.
        canvas.drawCircle(getWidth() / 2f + mX * radius * 2 / 3, getHeight() / 2f - mY * radius * 2 / 3, radius / 3, mPaint);
    }
}
