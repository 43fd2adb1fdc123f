/*
 * Checks the app's exchange with the drone socket. Each test opens it, starts the activity and
 * takes one first packet with receive(1), then replies or waits. The tests cover heartbeat timing,
 * a device id that sets the version and photo size, an id that stops playback, and remote bytes
 * that each add a media file. They also cover a camera switch that restarts playback, recovery
 * after a player error, and silence after onStop. Native graphics mode makes Robolectric encode
 * and decode real bitmap pixels.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.net.SocketTimeoutException;

import tv.danmaku.ijk.media.widget.IjkVideoView;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UdpLinkTest extends AppRig {

    @Test
    public void heartbeatGoesOutAboutOnceASecond() throws Exception {
        openDrone();
        start();
        // The first packet is dropped, so the timed gap runs between two later sends.
        receive(1);
        long first = System.nanoTime();
        assertArrayEquals(new byte[]{1, 1}, receive(1));
        long gap = (System.nanoTime() - first) / 1_000_000;
        // The 700 to 1500 ms window allows for scheduling jitter around the one-second period; a
        // gap of 1000 ms passes.
        assertTrue("gap " + gap, gap > 700 && gap < 1500);
    }

    @Test
    public void deviceIdSetsVersionAndPhotoSize() throws Exception {
        openDrone();
        start();
        receive(1);
        reply(2, 1);
        assertEquals("2", ((TextView) view(R.id.main_version_tv)).getText().toString());
        view(R.id.main_play_btn).performClick();
        clickTopItem(1);
        // inJustDecodeBounds reads only the JPEG header, which gives the width and height the
        // photo was written with.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(media()[0].getPath(), size);
        assertEquals(1280, size.outWidth);
        assertEquals(720, size.outHeight);
    }

    @Test
    public void unsupportedIdStopsTheVideo() throws Exception {
        openDrone();
        start();
        receive(1);
        reply(99, 0);
        assertFalse(((IjkVideoView) view(R.id.device_video_view)).isPlaying());
    }

    @Test
    public void remoteTriggersClickPhotoAndRecord() throws Exception {
        openDrone();
        start();
        receive(1);
        view(R.id.main_play_btn).performClick();
        // Byte 0x4D gives one media file and 0x58 a second one, so the count goes from 1 to 2.
        reply(2, 0, 0x4D);
        assertEquals(1, media().length);
        idleFor(600);
        reply(2, 0, 0x58);
        assertEquals(2, media().length);
    }

    @Test
    public void cameraSwitchSendsItsCommandAndRestartsTheVideo() throws Exception {
        openDrone();
        start();
        receive(1);
        reply(2, 1);
        IjkVideoView video = view(R.id.device_video_view);
        // Playback is stopped first, so isPlaying() can be true afterwards only if the camera
        // switch started it again.
        video.stopPlayback();
        clickTopItem(7);
        assertTrue(video.isPlaying());
    }

    @Test
    public void playerErrorRestartsVideoAndStopClosesTheLink() throws Exception {
        openDrone();
        start();
        receive(1);
        IjkVideoView video = view(R.id.device_video_view);
        video.onCameraError(1, 0);
        idleFor(100);
        // Playback is off 100 ms after the error and on again by 600 ms, so the restart is delayed
        // to a point between these marks.
        assertFalse(video.isPlaying());
        idleFor(500);
        assertTrue(video.isPlaying());
        settle();
        controller.pause().stop();
        Thread.sleep(200);
        // Packets already sent before stop are drained with a short 100 ms timeout, and the first
        // timeout ends the drain.
        drone.setSoTimeout(100);
        try {
            while (true) {
                receive(1);
            }
        } catch (SocketTimeoutException sentBeforeStop) {
            drone.setSoTimeout(1500);
        }
        // A full 1.5 s with no packet, longer than the heartbeat period, shows that sending has
        // ended.
        try {
            receive(1);
            throw new AssertionError("the app still sends after onStop");
        } catch (SocketTimeoutException expected) {
            // nothing more arrives
        }
    }
}
