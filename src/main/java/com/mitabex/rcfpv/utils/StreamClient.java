/*
 * Wraps the native mjpeg_jni library behind a lazily created singleton, mostly forwarding Java
 * calls to private native methods. The server, activity flags and listener are static, so they are
 * shared by every instance and outlive release(). The static functionPicture and functionMessage
 * hand received frames and integer messages to the registered OnStreamListener. functionMessage
 * also pushes resolution data into MainApplication.
 */
package com.mitabex.rcfpv.utils;

import android.content.Intent;

import com.mitabex.rcfpv.base.MainApplication;
import com.mitabex.rcfpv.interfaces.OnStreamListener;

public class StreamClient {
	
	static {
        // Loaded in the static initializer so the native methods are bound before any of them is
        // called.
        System.loadLibrary("mjpeg_jni");
    }
	
	private static StreamClient mStreamClient;  
	private static String TAG = StreamClient.class.getSimpleName();
	private static OnStreamListener mOnStreamListener;
	private static boolean isStartServer = false;
	/**
	 * Starts true, so openStream returns true without calling native code until closeStream has
	 * run once.
	 */
	private boolean isOpenStream = true;
	private static int DO_FAIL = -1;
	/**
	 * Set by the first frame that arrives and cleared by stopServer, so the first frame after each
	 * stop resends the activation command.
	 */
	private static boolean isActive = false;

	public static StreamClient getInstance() {
		if (mStreamClient == null) {
			synchronized (StreamClient.class) {
				if (mStreamClient == null) {
					mStreamClient = new StreamClient();
				}
			}
		}
		return mStreamClient;
	}
	
	public static void setIsActive(boolean active) {
		isActive = active;
	}
	
	public boolean isStartServer() {
		return isStartServer;
	}
	
	public void setStartServer() {
		isStartServer = true;
	}

	/**
	 * The flag is set before the thread starts, so a repeated call does not launch a second server
	 * thread; the caller returns without waiting on the native call.
	 */
	public void startServer() {
		if (isStartServer == false) {
			Dbug.e(TAG, "starting BL server...");
			isStartServer = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					streamStartServer();
				}
			}).start();
		}
	}
	
	/**
	 * Calls native code whether or not the server was started; release() is the caller that checks
	 * the flag first.
	 */
	public void stopServer() {
		Dbug.e(TAG, "stopping BL server...");
		streamStopServer();
		isActive = false;
		isStartServer = false;
	}
	
	public void switchCamera(int value) {
		streamSwitchCamera(value);
	}
	
	public void setModify(String function, int x_port, int y_starboard, int throttle) {
		streamSetModify(function, x_port, y_starboard, throttle);
	}
	
	public boolean openStream() {
		if (isOpenStream) {
			return true;
		}
		isOpenStream = true;
		int start = streamStart();
		Dbug.i(TAG, "streamStart = "+start);
		// A native result of -1 means failure; any other value, including 0, counts as success.
		return start != DO_FAIL;
	}
	
	public boolean closeStream() {
		isOpenStream = false;
		int stop = streamStop();
		Dbug.i(TAG, "streamStop = "+stop);
		return stop != DO_FAIL;
	}

	public void setOnStreamListener(OnStreamListener listener) {
		mOnStreamListener = listener;
	}

	
	/**
	 * 释放资源
	 */
	public void release() {
		if (isStartServer) {//如果服务器已经打开，才能关闭
			stopServer();
		}
		// The next getInstance builds a fresh client with isOpenStream true again, while the
		// static flags and listener keep their values.
		mStreamClient = null;
	}

	public static int functionPicture(byte [] input , long len, byte type) {
		// Integer division truncates, e.g. 3000 bytes logs as 2kb and anything under 1024 bytes as
		// 0kb.
		Dbug.i(TAG, "data size = "+input.length/1024+"kb");

		// Sends the one-byte command only on the first frame while inactive, before the frame
		// reaches the listener.
		if (!isActive) {
			isActive = true;
			byte[] by = new byte[1];
			by[0] = 0x64;
			getInstance().sendCommand(by,0);
		}

		if (mOnStreamListener != null) {
			mOnStreamListener.onVideo(input);
		}
		return 1;
	}

	/**
	 * 功能回调
	 * @param input
	 */
	public static int functionMessage(int input) {
		Dbug.i(TAG, "message : "+input);
		// Messages other than 77 and 88 carry the resolution number
		if (input != 77
				&& input != 88) {
			MainApplication mainApp = MainApplication.getInstance();
			mainApp.setFakeResolutionNumber(input);
			if (WifiIdUtils.isDoubleCamera(input)) {
				mainApp.setDoubleCamera(true);
			} else{
				mainApp.setDoubleCamera(false);
			}
			// The broadcast goes out only after the resolution and double-camera values are
			// stored, so receivers read the new values.
			mainApp.sendBroadcast(new Intent("com.mitabex.rcfpv_fake_resolution"));
		}
		if (mOnStreamListener != null) {
			mOnStreamListener.onReceiver(input);
		}
		return -1;
	}
	
	public void sendCommand(byte [] data ,int send_num) {
		streamSendCommand(data, send_num);
	}

	public boolean isActive() {
		return isActive;
	}
	
	private native void streamStartServer();

	private native int streamSendCommand(byte [] data, int send_num);//发送控制数据

	private native int streamStart();
	
	private native int streamStop();
	
	private native int streamStopServer();
	
	private native int streamSwitchCamera(int value);
	
	private native int streamSetModify(String function, int x_port, int y_starboard, int throttle);
	
	private native boolean streamIsActive();

	private native int streamCallbackRegister();
	
	private native int streamCallbackUnregister();

}
