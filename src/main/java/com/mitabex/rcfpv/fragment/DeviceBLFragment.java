/*
 * Shows a live picture. While the fragment is started it is StreamClient's listener with the
 * stream open. Each frame's bytes are decoded to a bitmap and put into a full-size image view on a
 * black background; messages are only logged.
 */
package com.mitabex.rcfpv.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitabex.rcfpv.base.BaseFragment;
import com.mitabex.rcfpv.interfaces.OnStreamListener;
import com.mitabex.rcfpv.utils.Dbug;
import com.mitabex.rcfpv.utils.StreamClient;

/** The other camera link's screen: shows the frames StreamClient hands on while it is shown. */
public class DeviceBLFragment extends BaseFragment implements OnStreamListener {

    /**
     * Bound to the main looper, so frames can be shown whichever thread delivers them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mFrameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFrameView = new ImageView(getActivity());
        mFrameView.setBackgroundColor(Color.BLACK);
        return mFrameView;
    }

    @Override
    public void onStart() {
        super.onStart();
        StreamClient.getInstance().setOnStreamListener(this);
        StreamClient.getInstance().openStream();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes onStart in reverse order: the stream closes before the listener is cleared.
        StreamClient.getInstance().closeStream();
        StreamClient.getInstance().setOnStreamListener(null);
    }

    @Override
    public void onVideo(byte[] data) {
        // Decoding runs on the delivering thread. Bytes that do not decode give null, and that
        // frame is dropped.
        Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (frame != null) {
            mHandler.post(() -> mFrameView.setImageBitmap(frame));
        }
    }

    @Override
    public void onReceiver(int message) {
        Dbug.i(TAG, "message " + message);
    }
}
