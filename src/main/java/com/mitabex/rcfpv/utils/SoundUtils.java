/*
 * Plays the shutter click and short beeps, with one player of each kind made on first use and kept
 * for the process.
 */
package com.mitabex.rcfpv.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.ToneGenerator;

/** The platform's own sounds. */
public class SoundUtils {

    private static MediaActionSound sShutter;
    private static ToneGenerator sTone;

    public static void shootSound(Context context) {
        if (sShutter == null) {
            sShutter = new MediaActionSound();
        }
        sShutter.play(MediaActionSound.SHUTTER_CLICK);
    }

    /** A short beep; another one at the centre or an end of a trim scale. */
    public static void didiSound(boolean atEdge, Context context) {
        if (sTone == null) {
            // Volume 80 on ToneGenerator's 0..100 scale, on the music stream, so media volume
            // applies.
            sTone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        }
        // 100 ms long; atEdge picks the double beep.
        sTone.startTone(atEdge ? ToneGenerator.TONE_PROP_BEEP2 : ToneGenerator.TONE_PROP_BEEP, 100);
    }
}
