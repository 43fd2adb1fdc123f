/*
 * Keeps the single application object reachable through getInstance. It also holds a few values
 * shared across screens in memory only, so they reset with the process.
 */
package com.mitabex.rcfpv.base;

import android.app.Application;

import com.mitabex.rcfpv.R;

public class MainApplication extends Application {

    private static MainApplication sInstance;
    private int fakeResolutionNumber;
    private boolean isDoubleCamera;
    private String deviceUUID;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or fragment is created, so getInstance is
        // set by the time they read it.
        sInstance = this;
    }

    public static MainApplication getInstance() {
        return sInstance;
    }

    public int getFakeResolutionNumber() {
        return fakeResolutionNumber;
    }

    public void setFakeResolutionNumber(int number) {
        fakeResolutionNumber = number;
    }

    public boolean isDoubleCamera() {
        return isDoubleCamera;
    }

    public void setDoubleCamera(boolean doubleCamera) {
        isDoubleCamera = doubleCamera;
    }

    public void setDeviceUUID(String uuid) {
        deviceUUID = uuid;
    }

    /** The app's name, also the name of its folder on storage. */
    public String getAppName() {
        return getString(R.string.app_name);
    }
}
