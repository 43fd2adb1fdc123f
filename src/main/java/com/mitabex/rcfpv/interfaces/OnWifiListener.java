/*
 * Callback interface whose single no-argument method implementers receive on a Wi-Fi connection
 * event.
 */
package com.mitabex.rcfpv.interfaces;

public interface OnWifiListener {

    void onWifiConnected();

}
