package com.mitabex.rcfpv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mitabex.rcfpv.activity.MainActivity;
import com.mitabex.rcfpv.fragment.DeviceTXFragment;
import com.mitabex.rcfpv.libs.HorizontalListView;
import com.mitabex.rcfpv.utils.StreamClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Starts the app as a person would: MainActivity on a landscape phone, resumed; stops it after each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public abstract class AppRig {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DeviceTXFragment fragment;

    @Before
    public void resetStreamClient() {
        StreamClient.setIsActive(false);
    }

    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (DeviceTXFragment) activity.getSupportFragmentManager().findFragmentByTag("device_tx_fragment");
        idle();
    }

    @After
    public void stop() {
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** Clicks the top bar's item at position, as a finger would. */
    protected void clickTopItem(int position) {
        HorizontalListView topBar = view(R.id.bar_device_top_list_view);
        topBar.getChildAt(position).performClick();
        idle();
    }
}
