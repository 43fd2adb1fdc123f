/*
 * Feeds synthetic camera frames to the video view with gesture mode on and checks what recognition
 * does. A palm starts a photo countdown, a fist toggles recording, and a 180-degree turn is
 * applied to the frame first. frame() builds each picture as a JPEG, and show() passes it in,
 * waits in real time, then idles the main thread so the results reach the screen. Results are read
 * from the gesture image view, the saved media files and the media scanner.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/** Frames drawn here: a fist is a dark filled square, a right palm a dark square ring. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GestureTest extends AppRig {

    /**
     * Shape codes for frame(); BLANK draws nothing on the white background.
     */
    private static final int BLANK = 0;
    private static final int FIST = 1;
    private static final int PALM = 2;

    /**
     * Opens the app, starts play, switches gesture mode on and returns the video view that frames
     * are fed to.
     */
    private IjkVideoView gestureOn() {
        start();
        view(R.id.main_play_btn).performClick();
        view(R.id.view_device_mode_gesture).performClick();
        return view(R.id.device_video_view);
    }

    /** A 320x240 JPEG frame with the shape at x (its top is at 70, its size 100). */
    private static byte[] frame(int shape, int x) {
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        if (shape != BLANK) {
            // The default paint is black, so this fills a dark 100 by 100 square from y 70 to 170.
            canvas.drawRect(x, 70, x + 100, 170, paint);
        }
        if (shape == PALM) {
            paint.setColor(Color.WHITE);
            // The palm's white hole spans the middle 34 pixels, leaving a dark ring about 33
            // pixels wide.
            canvas.drawRect(x + 33, 103, x + 67, 137, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The camera sends the frame; recognition runs once a second on its own timer. */
    private static void show(IjkVideoView video, int shape, int x, long ms) throws InterruptedException {
        video.onCameraFrame(frame(shape, x), 320, 240);
        // Thread.sleep rather than idleFor, because the recognition timer runs on real time.
        Thread.sleep(ms);
        idle();
    }

    @Test
    public void palmCountsDownThenTakesAPhoto() throws Exception {
        show(gestureOn(), PALM, 110, 3000);
        // After three seconds of palm the countdown image is up, but no photo exists yet.
        assertEquals(View.VISIBLE, view(R.id.device_video_gesture_iv).getVisibility());
        assertEquals(0, media().length);
        // Another 3.5 seconds end the countdown: the image hides and one photo is saved.
        idleFor(3500);
        assertEquals(View.GONE, view(R.id.device_video_gesture_iv).getVisibility());
        assertEquals(1, media().length);
    }

    @Test
    public void fistStartsAndStopsRecording() throws Exception {
        IjkVideoView video = gestureOn();
        show(video, FIST, 110, 2000);
        idleFor(3500);
        // A fist followed by waiting leaves one file, the recording, but nothing is scanned while
        // it is still running.
        assertEquals(1, media().length);
        idleFor(2000);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        // A second fist stops the recording, and the finished file is handed to the media scanner.
        show(video, FIST, 110, 2000);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(media()[0].getPath()));
    }

    @Test
    public void turn180RotatesTheFrameBeforeDetection() throws Exception {
        start();
        view(R.id.main_play_btn).performClick();
        // Top item 6 turns the picture by 180 degrees before gesture mode starts.
        clickTopItem(6);
        view(R.id.view_device_mode_gesture).performClick();
        show(view(R.id.device_video_view), FIST, 10, 2000);
        Bitmap saved = BitmapFactory.decodeFile(new File(Environment.getExternalStorageDirectory(), "RCFPV/gesture/gesture.jpg").getPath());
        // The fist was drawn from x 10 to 110. Turned by 180 degrees in a 320-wide frame it covers
        // x 209 to 309, so the saved frame is dark at x 300 and white at x 20.
        assertTrue(Color.red(saved.getPixel(300, 120)) < 64 && Color.red(saved.getPixel(20, 120)) > 192);
    }

    @Test
    public void blankFrameOrGestureOffDoNothing() throws Exception {
        IjkVideoView video = gestureOn();
        // A blank frame never shows the gesture image.
        show(video, BLANK, 0, 2500);
        assertEquals(View.GONE, view(R.id.device_video_gesture_iv).getVisibility());
        // With gesture mode switched off, even a palm has no effect.
        view(R.id.view_device_mode_gesture).performClick();
        show(video, PALM, 110, 3000);
        assertEquals(View.GONE, view(R.id.device_video_gesture_iv).getVisibility());
    }
}
