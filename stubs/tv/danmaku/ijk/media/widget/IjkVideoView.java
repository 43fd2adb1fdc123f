/*
 * Stand-in for the camera SDK's RTSP player view (a renderer, not rebuilt here). It opens no
 * network connection and draws no video. It keeps the listeners and flags the app sets, reports
 * prepared on start(), writes photos (JPEG) and creates video files, and takes the camera's side
 * (frames, RTCP SR data, errors) through the three methods marked "camera side".
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView view);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView view, int what, int extra);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedOriginalDataListener {
            void onReceivedOriginalData(IjkVideoView view, byte[] data, int type, int width, int height, int format);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView view, int result, String filePath);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView view, int result, String filePath);
        }

        interface OnDeviceConnectedListener {
            void onDeviceConnected(IjkVideoView view);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView view);
        }
    }

    private IVideoView.OnPreparedListener mPreparedListener;
    private IVideoView.OnErrorListener mErrorListener;
    private IVideoView.OnReceivedRtcpSrDataListener mRtcpSrDataListener;
    private IVideoView.OnReceivedDataListener mDataListener;
    private IVideoView.OnReceivedOriginalDataListener mOriginalDataListener;
    private IVideoView.OnTookPictureListener mTookPictureListener;
    private IVideoView.OnRecordVideoListener mRecordVideoListener;
    private IVideoView.OnDeviceConnectedListener mDeviceConnectedListener;
    private IVideoView.OnCompletionListener mCompletionListener;
    private IjkMpOptions mOptions;
    private String mVideoPath;
    private boolean isPlaying;
    private boolean isRotation180;
    private boolean isVrMode;
    private boolean isOutputOriginalVideo;
    private String mRecordFile;
    private byte[] mLastFrame;
    private int mVideoWidth = 1280;
    private int mVideoHeight = 720;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener listener) {
        mRtcpSrDataListener = listener;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener listener) {
        mDataListener = listener;
    }

    public void setOnReceivedOriginalDataListener(IVideoView.OnReceivedOriginalDataListener listener) {
        mOriginalDataListener = listener;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener listener) {
        mTookPictureListener = listener;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener listener) {
        mRecordVideoListener = listener;
    }

    public void setOnDeviceConnectedListener(IVideoView.OnDeviceConnectedListener listener) {
        mDeviceConnectedListener = listener;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener listener) {
        mCompletionListener = listener;
    }

    /** The stand-in renders nothing. */
    public void setRender(int render) {
    }

    /** The stand-in renders nothing. */
    public void setAspectRatio(int aspectRatio) {
    }

    public void setOptions(IjkMpOptions options) {
        mOptions = options;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public void start() {
        isPlaying = true;
        post(() -> {
            if (isPlaying && mPreparedListener != null) {
                mPreparedListener.onPrepared(this);
            }
        });
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void stopPlayback() {
        isPlaying = false;
    }

    public void release(boolean clearTargetState) {
        isPlaying = false;
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }

    public void setRotation180(boolean rotation180) {
        isRotation180 = rotation180;
        setRotation(rotation180 ? 180 : 0);
    }

    public boolean isRotation180() {
        return isRotation180;
    }

    public void setStretchVrMode(boolean vrMode, boolean stretch) {
        isVrMode = vrMode;
    }

    public boolean isVrMode() {
        return isVrMode;
    }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setOutputOriginalVideo(boolean output) {
        isOutputOriginalVideo = output;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /** Writes a JPEG of the asked size (of the last frame's size when none is asked), reporting 1, then 0 with the file. */
    public void takePicture(String path, String name, int width, int height, int number) {
        Bitmap frame = mLastFrame == null ? null : BitmapFactory.decodeByteArray(mLastFrame, 0, mLastFrame.length);
        Bitmap picture = Bitmap.createBitmap(width > 0 ? width : mVideoWidth, height > 0 ? height : mVideoHeight,
                Bitmap.Config.ARGB_8888);
        if (frame != null) {
            new Canvas(picture).drawBitmap(frame, null, new Rect(0, 0, picture.getWidth(), picture.getHeight()), null);
        }
        File file = new File(path, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            mTookPictureListener.onTookPicture(this, -1, null);
            return;
        }
        mTookPictureListener.onTookPicture(this, 1, null);
        mTookPictureListener.onTookPicture(this, 0, file.getPath());
    }

    /** Creates the video file and reports 0; stopRecordVideo() then reports 1. */
    public void startRecordVideo(String path, String name, int width, int height) {
        File file = new File(path, name);
        try {
            file.createNewFile();
        } catch (IOException e) {
            mRecordVideoListener.onRecordVideo(this, -1, null);
            return;
        }
        mRecordFile = file.getPath();
        mRecordVideoListener.onRecordVideo(this, 0, mRecordFile);
    }

    public void stopRecordVideo() {
        if (mRecordFile != null) {
            String file = mRecordFile;
            mRecordFile = null;
            mRecordVideoListener.onRecordVideo(this, 1, file);
        }
    }

    /** Camera side: a frame (JPEG) arrives; it reaches the original-data listener only while asked for. */
    public void onCameraFrame(byte[] jpeg, int width, int height) {
        mLastFrame = jpeg;
        mVideoWidth = width;
        mVideoHeight = height;
        if (isOutputOriginalVideo && mOriginalDataListener != null) {
            mOriginalDataListener.onReceivedOriginalData(this, jpeg, 0, width, height, 0);
        }
    }

    /** Camera side: RTCP SR data arrives. */
    public void onCameraRtcpSrData(byte[] data) {
        if (mRtcpSrDataListener != null) {
            mRtcpSrDataListener.onReceivedRtcpSrData(this, data);
        }
    }

    /** Camera side: the stream fails. */
    public void onCameraError(int what, int extra) {
        if (mErrorListener != null) {
            mErrorListener.onError(this, what, extra);
        }
    }
}
