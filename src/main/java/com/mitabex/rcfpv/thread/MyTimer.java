/*
 * Runs on the given handler's thread, adding one second per second and sending the new count to
 * that handler.
 */
package com.mitabex.rcfpv.thread;

import android.os.Handler;

/** Counts the recording's seconds: each second the handler gets what=43971 with the seconds as obj. */
public class MyTimer implements Runnable {

    private static final int MSG_UPDATE_RECORDING_UI = 43971;
    private final Handler mHandler;
    private int mSeconds;
    private boolean isRunning;

    public MyTimer(Handler handler) {
        mHandler = handler;
    }

    /**
     * Sets the count that the next tick adds to; stopTimer keeps the count, so a later start
     * resumes from it.
     */
    public void setTimer(int seconds) {
        mSeconds = seconds;
    }

    public void start() {
        isRunning = true;
        mHandler.postDelayed(this, 1000);
    }

    public void stopTimer() {
        isRunning = false;
        mHandler.removeCallbacks(this);
    }

    public boolean isTimerRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        // Counts before sending, so after setTimer(0) and start the first message carries 1, one
        // second later.
        mSeconds++;
        mHandler.obtainMessage(MSG_UPDATE_RECORDING_UI, mSeconds).sendToTarget();
        mHandler.postDelayed(this, 1000);
    }
}
