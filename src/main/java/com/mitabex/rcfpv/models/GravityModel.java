/*
 * Reads the accelerometer while registered and turns each reading into a stick position for the
 * listener.
 */
package com.mitabex.rcfpv.models;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;

/**
 * The phone's tilt as a stick position, -100 to 100 each way. In landscape the phone's y axis
 * points to the screen's left and its x axis up; a tilt of 30 degrees gives a full deflection.
 */
public class GravityModel implements SensorEventListener {

    public interface OnOperationListener {
        void onChange(int x, int y);
    }

    /**
     * Half of g is the share of gravity along an axis tilted 30 degrees, since sin 30 is 0.5.
     */
    private static final float FULL_TILT = SensorManager.GRAVITY_EARTH / 2;
    private final Fragment mFragment;
    private OnOperationListener mListener;
    private SensorManager mSensorManager;

    public GravityModel(Fragment fragment) {
        mFragment = fragment;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        mListener = listener;
    }

    public void registerSensorListener() {
        // The fragment must be attached here, because its activity supplies the sensor service.
        mSensorManager = (SensorManager) mFragment.getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Every reading at this rate reaches the listener, with no smoothing.
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    public void unRegisterListener() {
        // Does nothing if registration never happened.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener != null) {
            mListener.onChange(toStick(event.values[1]), toStick(-event.values[0]));
        }
    }

    private static int toStick(float acceleration) {
        // For example, 2.45 gives 2.45 / 4.9 * 100, about 50. The full 9.8 of a phone standing on
        // its edge would give 200, which is clamped to 100. The cast truncates toward zero.
        return (int) Math.max(-100, Math.min(100, acceleration / FULL_TILT * 100));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
