/*
 * VideoModel calls both methods from its worker thread, start before finish.
 */
package com.mitabex.rcfpv.interfaces;

public interface OnMusicComposeListener {

    void onComposeStart();

    void onComposeFinish();
}
