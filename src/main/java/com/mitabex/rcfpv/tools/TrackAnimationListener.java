/*
 * Chains one short animation per point: each time a step ends, it sends that point's normalised
 * value to the listener and animates the aircraft image to the point, with itself as the listener
 * again. The run stops after the last point or on cancel, and then trackFly(0, 0) is called. The
 * animation this listener is first attached to counts as step 0, so the first end moves on to
 * index 1. mPointsNormal must hold at least as many points as mPoints.
 */
package com.mitabex.rcfpv.tools;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.widget.ImageView;

import com.mitabex.rcfpv.libs.TrackView;

import java.util.List;

/** Moves the aircraft along the drawn points, one step an animation, and flies toward each point; the sticks centre at the end. */
public class TrackAnimationListener extends AnimatorListenerAdapter {

    public interface AnimatorTrackListener {
        void trackFly(float xNormal, float yNormal);
    }

    private static final long STEP_DURATION = 200;
    private final List<Point> mPoints;
    private final List<Point> mPointsNormal;
    private final ImageView mAir;
    private final TrackView mTrackView;
    private final int mAirWidth;
    private final int mAirHeight;
    private final AnimatorTrackListener mListener;
    private int mIndex;
    /**
     * Never reset, so a listener serves one run only.
     */
    private boolean isCancelled;

    public TrackAnimationListener(List<Point> points, List<Point> pointsNormal, ImageView air, TrackView trackView,
                                  int airWidth, int airHeight, AnimatorTrackListener listener) {
        mPoints = points;
        mPointsNormal = pointsNormal;
        mAir = air;
        mTrackView = trackView;
        mAirWidth = airWidth;
        mAirHeight = airHeight;
        mListener = listener;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Animator calls onAnimationEnd after this, and that end sees the flag and stops.
        isCancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        mIndex++;
        // E.g. three points: ends at index 1 and 2 start new steps; the end at index 3 stops.
        if (isCancelled || mIndex >= mPoints.size()) {
            mListener.trackFly(0, 0);
            if (!isCancelled) {
                // A cancelled track stays drawn; it is cleared only after all points are flown.
                mTrackView.clearTrack();
            }
            return;
        }
        Point normal = mPointsNormal.get(mIndex);
        mListener.trackFly(normal.x, normal.y);
        Point point = mPoints.get(mIndex);
        // Centres the image on the point; integer halves, so width 61 gives an offset of 30.
        mAir.animate().translationX(point.x - mAirWidth / 2).translationY(point.y - mAirHeight / 2)
                .setDuration(STEP_DURATION).setListener(this);
    }
}
