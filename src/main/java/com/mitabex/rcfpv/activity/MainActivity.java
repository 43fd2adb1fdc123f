/*
 * The launch screen holds the fragment container and starts on the device_tx_fragment screen. For
 * its whole life it keeps two things running: a receiver that closes it on the quit broadcast, and
 * the StreamClient server. Both are set up in onCreate and undone, in the same order, in
 * onDestroy.
 */
package com.mitabex.rcfpv.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.mitabex.rcfpv.R;
import com.mitabex.rcfpv.base.BaseFragment;
import com.mitabex.rcfpv.fragment.DeviceTXFragment;
import com.mitabex.rcfpv.utils.StreamClient;

public class MainActivity extends FragmentActivity {

    /**
     * Any broadcast that matches the filter registered in onCreate ends this activity, whatever
     * its extras.
     */
    private final BroadcastReceiver mQuitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // After a recreation the fragment manager restores the fragments itself, so adding one
        // here as well would stack a second copy.
        if (savedInstanceState == null) {
            changeFragment(R.id.main_frame_layout, new DeviceTXFragment(), "device_tx_fragment", false);
        }
        registerReceiver(mQuitReceiver, new IntentFilter("com.mitabex.rcfpv_quit_application"));
        StreamClient.getInstance().startServer();
    }

    /**
     * Replaces whatever is in containerId. With addToBackStack the tag also names the back stack
     * entry, so Back returns to the previous screen. commit() only schedules the change.
     */
    public void changeFragment(int containerId, BaseFragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mQuitReceiver);
        StreamClient.getInstance().release();
        super.onDestroy();
    }
}
