/*
 * Checks on the main looper, every 3 s from start until stop, whether external storage has more
 * than 100 MiB available, and calls the listener each time it does not.
 */
package com.mitabex.rcfpv.thread;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

/** Watches the free space of the storage that photos and videos go to. */
public class FreeSpaceMonitor implements Runnable {

    public interface OnLowSpaceListener {
        void onLowSpace();
    }

    /**
     * 100 x 1024 x 1024 = 104,857,600 bytes.
     */
    private static final long MIN_FREE_BYTES = 100L * 1024 * 1024;
    private static final long CHECK_INTERVAL = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnLowSpaceListener mListener;

    public boolean checkFreeSpace() {
        // Strictly greater, so exactly 100 MiB counts as low.
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() > MIN_FREE_BYTES;
    }

    public void setListener(OnLowSpaceListener listener) {
        mListener = listener;
    }

    public void start() {
        mHandler.postDelayed(this, CHECK_INTERVAL);
    }

    public void stop() {
        // Removes every pending post of this runnable, which ends the chain.
        mHandler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // While space stays low, the listener is called again on every check.
        if (!checkFreeSpace() && mListener != null) {
            mListener.onLowSpace();
        }
        // Reposts itself, so checks continue until stop.
        mHandler.postDelayed(this, CHECK_INTERVAL);
    }
}
