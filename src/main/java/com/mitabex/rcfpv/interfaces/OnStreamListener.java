/*
 * StreamClient hands on frame bytes and integer messages through these two methods.
 */
package com.mitabex.rcfpv.interfaces;

public interface OnStreamListener {

    void onVideo(byte[] data);

    void onReceiver(int message);
}
