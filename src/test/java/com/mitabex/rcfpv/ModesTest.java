/*
 * Covers the other flight modes: tilt steering from the accelerometer, flying along a drawn track,
 * and the VR, 180-degree turn and zoom controls of the video view. Sensor events are injected
 * through Robolectric's sensor manager shadow, and touches are dispatched straight to views. The
 * newest packet, or the whole list from packets(), then shows the stick bytes that were sent. Byte
 * 1 is read as roll and byte 2 as pitch, both centred at 128.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ModesTest extends AppRig {

    /** The phone's tilt, landscape: y is the right side down (roll), -x the top away (pitch). */
    private int[] tilt(Sensor accelerometer, float x, float y) throws Exception {
        // z is fixed at 8, so only x and y vary the tilt; the event reaches every listener
        // registered with the shadowed manager.
        shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, 8}).build());
        return packet();
    }

    @Test
    public void gravitySensorTiltsTheRightStick() throws Exception {
        controlMode();
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        view(R.id.view_device_mode_gravity_sensor).performClick();
        // A roll tilt of y 6 gives 168 on byte 1 only, the same 128 plus 40 that a full stick
        // gives at the default speed.
        int[] packet = tilt(accelerometer, 0, 6);
        assertEquals(168, packet[1]);
        assertEquals(128, packet[2]);
        // A pitch tilt of x -6 moves byte 2 to 168 and returns byte 1 to centre.
        packet = tilt(accelerometer, -6, 0);
        assertEquals(128, packet[1]);
        assertEquals(168, packet[2]);
        // While tilt steers, the right stick is ignored: a full left push leaves byte 1 at 128.
        touch(view(R.id.view_control_device_right_rocker), MotionEvent.ACTION_DOWN, -100, 0);
        assertEquals(128, packet()[1]);
        // Turning the mode off centres both axes, and the stick works again: a push of -100 gives
        // 128 minus 40, which is 88.
        view(R.id.view_device_mode_gravity_sensor).performClick();
        packet = packet();
        assertEquals(128, packet[1]);
        assertEquals(128, packet[2]);
        touch(view(R.id.view_control_device_right_rocker), MotionEvent.ACTION_DOWN, -100, 0);
        assertEquals(88, packet()[1]);
    }

    @Test
    public void drawnTrackFliesThePathAndTouchStopsIt() throws Exception {
        controlMode();
        // Track mode hides the right stick in favour of a drawing area.
        view(R.id.view_device_mode_track).performClick();
        idle();
        assertEquals(View.GONE, view(R.id.view_control_right_rocker).getVisibility());
        View track = view(R.id.view_control_device_track_view);
        int[][] path = {{120, 160}, {160, 120}, {200, 80}};
        long now = SystemClock.uptimeMillis();
        // The path starts with DOWN and continues with MOVE from (120,160) to (200,80), so x grows
        // while y shrinks on screen.
        for (int i = 0; i < path.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            track.dispatchTouchEvent(MotionEvent.obtain(now, now, action, path[i][0], path[i][1], 0));
        }
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 80, 0));
        ViewGroup draw = view(R.id.view_control_right_draw);
        // The last child of the drawing layer is the marker that follows the path.
        View air = draw.getChildAt(draw.getChildCount() - 1);
        idle();
        List<int[]> packets = packets();
        int[] last = packets.get(packets.size() - 1);
        // Some packet during the flight had both bytes above centre, and the last one is centred,
        // so the flight ended.
        assertTrue(packets.stream().anyMatch(packet -> packet[1] > 128 && packet[2] > 128));
        assertEquals(128, last[1]);
        assertEquals(128, last[2]);
        // The marker's centre, its translation plus half its width, ends at x 200, the last point
        // of the path, within one pixel.
        assertEquals(200, air.getTranslationX() + air.getWidth() / 2f, 1);
        // A second path from (200,80) to (240,20) is drawn, then a touch down comes before any
        // idle.
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 80, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 240, 20, 0));
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 240, 20, 0));
        // The marker is read again as the newest child after the second path.
        air = draw.getChildAt(draw.getChildCount() - 1);
        track.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle();
        // Interrupted at once, the sticks are centred and the marker has not left x 200.
        assertEquals(128, packet()[1]);
        assertEquals(200, air.getTranslationX() + air.getWidth() / 2f, 1);
    }

    @Test
    public void vrTurnZoomAndDownMenu() throws Exception {
        start();
        view(R.id.main_play_btn).performClick();
        IjkVideoView video = view(R.id.device_video_view);
        // The VR button toggles VR rendering and shows iv_bg2.
        view(R.id.view_device_mode_vr).performClick();
        assertTrue(video.isVrMode());
        assertEquals(View.VISIBLE, view(R.id.iv_bg2).getVisibility());
        view(R.id.view_device_mode_vr).performClick();
        assertFalse(video.isVrMode());
        // Top item 6 sets the 180-degree turn; top item 8 opens and later closes the lower menu.
        clickTopItem(6);
        assertTrue(video.isRotation180());
        clickTopItem(8);
        assertEquals(View.VISIBLE, view(R.id.device_view_down_menu).getVisibility());
        view(R.id.down_menu_btn_scale).performClick();
        ((SeekBar) view(R.id.device_view_scale_seek_progress)).setProgress(20);
        // A seek bar progress of 20 is shown as 20 and scales the video to 1.2, that is 1 plus
        // 20/100.
        assertEquals("20", ((TextView) view(R.id.device_view_scale_tv)).getText().toString());
        assertEquals(1.2f, video.getScaleX(), 0.001f);
        clickTopItem(8);
        assertEquals(View.GONE, view(R.id.device_view_down_menu).getVisibility());
        // The turn is kept across a restart.
        stop();
        start();
        assertTrue(((IjkVideoView) view(R.id.device_video_view)).isRotation180());
    }
}
