/*
 * Checks taking photos and recording video from the play screen. It covers the storage permission
 * gate, the elapsed-time label, stopping when storage runs short, and the camera's own buttons.
 * Top item 1 takes a photo and top item 2 starts or stops recording. Results are seen as files
 * from media(), the shutter sound, the media scanner's saved paths and the label of the third
 * top-bar item.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaActionSound;
import android.os.Environment;
import android.widget.TextView;

import com.mitabex.rcfpv.libs.HorizontalListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class RecordingTest extends AppRig {

    private void play() {
        start();
        view(R.id.main_play_btn).performClick();
    }

    private String recordItemText() {
        HorizontalListView topBar = view(R.id.bar_device_top_list_view);
        // Returns an empty string when the third item is not a TextView, as happens after a
        // recording stops.
        return topBar.getChildAt(2) instanceof TextView ? ((TextView) topBar.getChildAt(2)).getText().toString() : "";
    }

    @Test
    public void photoNeedsTheStoragePermission() {
        // With the permission denied, the photo click saves nothing. Once the grant result arrives
        // the photo is taken, the shutter sounds once and the file is scanned.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        play();
        clickTopItem(1);
        assertEquals(0, media().length);
        fragment.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, media().length);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(media()[0].getPath()));
    }

    @Test
    public void recordShowsTheTimeAndASecondClickStops() {
        play();
        clickTopItem(2);
        // The label counts whole seconds: 00:01 after one, 00:02 after two.
        idleFor(1000);
        assertEquals("00:01", recordItemText());
        idleFor(1000);
        assertEquals("00:02", recordItemText());
        idleFor(500);
        // The second click stops the recording, clears the label and scans the file.
        clickTopItem(2);
        assertEquals("", recordItemText());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(media()[0].getPath()));
    }

    @Test
    public void shortSpaceRefusesOrStopsRecording() {
        play();
        clickTopItem(2);
        // Storage now reports 10 free blocks of 1 MiB, 10 MiB in all, which the app treats as too
        // little.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 10, 10);
        idleFor(3000);
        // Within three seconds the running recording has stopped by itself.
        assertEquals("", recordItemText());
        idleFor(500);
        // A new start is refused with the low-space toast, and no second file appears.
        clickTopItem(2);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.phone_space_inefficient),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, media().length);
    }

    @Test
    public void cameraButtonsTakePhotoAndRecord() {
        play();
        IjkVideoView video = view(R.id.device_video_view);
        // Camera data packets act as remote buttons. The first adds one photo and the second
        // changes nothing. The third starts a recording, whose file already exists and whose label
        // reads 00:00.
        video.onCameraRtcpSrData(new byte[]{0x0F, 0x5A, 0x1E, 0x69, 0x00, 0x07, 0x01});
        assertEquals(1, media().length);
        video.onCameraRtcpSrData(new byte[]{0x0F, 0x5A, 0x1E, 0x69, 0x01, 0x08, 0x01});
        idle();
        assertEquals(1, media().length);
        video.onCameraRtcpSrData(new byte[]{0x0F, 0x5A, 0x1E, 0x69, 0x01, 0x07, 0x01});
        idle();
        assertEquals(2, media().length);
        assertEquals("00:00", recordItemText());
    }
}
