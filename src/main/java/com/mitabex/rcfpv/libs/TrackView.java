/*
 * Records a finger path as a list of points at least MIN_STEP apart and draws it as a stroked
 * line. Touching down clears the old path and calls onTrackStop. Lifting hands on a copy of the
 * screen points, plus the same points moved to a centre origin, turned y-up and scaled to NORMAL.
 */
package com.mitabex.rcfpv.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A finger draws a path: down stops the last flight, up hands on the path's points. */
public class TrackView extends View {

    public interface OnTrackListener {
        void onTrackStart(List<Point> points, List<Point> pointsNormal);

        void onTrackStop();
    }

    /** The offsets from the centre are scaled so that the edge of the view is at +-NORMAL. */
    public static final int NORMAL = 214;
    /**
     * In pixels. A move closer than this to the last kept point is dropped, which thins the list
     * and the drawn path alike.
     */
    private static final int MIN_STEP = 20;
    private final List<Point> mPoints = new ArrayList<>();
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTrackListener mListener;

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(0xFFFFC107);
    }

    public void setOnTrackListener(OnTrackListener listener) {
        mListener = listener;
    }

    public void clearTrack() {
        mPoints.clear();
        mPath.reset();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearTrack();
                mPath.moveTo(x, y);
                mPoints.add(new Point(x, y));
                if (mListener != null) {
                    mListener.onTrackStop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Point last = mPoints.get(mPoints.size() - 1);
                if (Math.hypot(x - last.x, y - last.y) >= MIN_STEP) {
                    mPoints.add(new Point(x, y));
                    mPath.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                List<Point> pointsNormal = new ArrayList<>();
                // Math.max(1, ...) keeps a zero-sized view from dividing by zero.
                int halfWidth = Math.max(1, getWidth() / 2);
                int halfHeight = Math.max(1, getHeight() / 2);
                for (Point point : mPoints) {
                    // For example, in a 400 by 300 view, (300, 50) becomes (100 * 214 / 200, 100 *
                    // 214 / 150) = (107, 142). Integer division cuts 142.67 down to 142.
                    pointsNormal.add(new Point((point.x - halfWidth) * NORMAL / halfWidth,
                            (halfHeight - point.y) * NORMAL / halfHeight));
                }
                if (mListener != null) {
                    // A copy is passed, so a later clearTrack does not empty the list the listener
                    // holds.
                    mListener.onTrackStart(new ArrayList<>(mPoints), pointsNormal);
                }
                break;
        }
        // Every event redraws, including a move that added no point.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }
}
