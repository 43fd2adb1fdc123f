/*
 * Draws 25 tick marks for the values 0 to 24 along the view's longer side, with the current value
 * shown yellow at full thickness. setCurrentValue stores the value and redraws. Nothing clamps it,
 * so a value outside 0 to 24 marks no tick.
 */
package com.mitabex.rcfpv.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A trim scale from 0 to 24, centre 12; upright when it is higher than wide, its values then growing downwards. */
public class MyScaleView extends View {

    private static final int MAX_VALUE = 24;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentValue = MAX_VALUE / 2;

    public MyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentValue() {
        return mCurrentValue;
    }

    public int getMaxValue() {
        return MAX_VALUE;
    }

    public void setCurrentValue(int value) {
        mCurrentValue = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean upright = getHeight() > getWidth();
        float length = upright ? getHeight() : getWidth();
        float thickness = upright ? getWidth() : getHeight();
        for (int i = 0; i <= MAX_VALUE; i++) {
            boolean current = i == mCurrentValue;
            // Each tick sits in the middle of its 1/25 share of the length. With a length of 250,
            // tick i is at 10 * i + 5.
            float at = length * (i + 0.5f) / (MAX_VALUE + 1);
            // Ticks 0, 6, 12, 18 and 24 reach 60% of the thickness; the rest reach 30%.
            float mark = current ? thickness : thickness * (i % 6 == 0 ? 0.6f : 0.3f);
            mPaint.setColor(current ? Color.YELLOW : Color.WHITE);
            mPaint.setStrokeWidth(current ? 4 : 2);
            if (upright) {
                canvas.drawLine(0, at, mark, at, mPaint);
            } else {
                // Sideways ticks stand up from the bottom edge, while upright ones reach in from
                // the left edge.
                canvas.drawLine(at, thickness, at, thickness - mark, mPaint);
            }
        }
    }
}
