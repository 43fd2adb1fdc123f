/*
 * Drives the flight screen and checks the control packets it sends. The tests read packet() as an
 * int array with 128 as centre: byte 1 follows the right stick sideways, bytes 3 and 4 the left
 * stick, and byte 5 holds flags. Each test enters control mode first, then clicks views by id or
 * top-bar position, or touches them, and asserts on the newest packet, so the order of steps
 * matters. idleFor advances time so that timed resets and the send loop can run.
 */
package com.mitabex.rcfpv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.media.ToneGenerator;

import com.mitabex.rcfpv.libs.MyScaleView;
import com.mitabex.rcfpv.tools.PreferencesHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

import java.net.SocketTimeoutException;

public class FlightTest extends AppRig {

    @Test
    public void controlModeSendsPacketsAtASteadyRate() throws Exception {
        controlMode();
        // A fresh control screen sends every axis at 128 except bytes 3 and 5, which are 0. The
        // last element is written as the XOR of three 128s, which is 128 and equals the XOR of
        // bytes 1 to 5 (128^128^0^128^0).
        assertArrayEquals(new int[]{3, 128, 128, 0, 128, 0, 128 ^ 128 ^ 128}, packet());
        // The 500 ms timeout turns a missing packet into a SocketTimeoutException instead of a
        // receive that blocks forever.
        drone.setSoTimeout(500);
        idleFor(1000);
        // Ten packets must arrive, each within the timeout, so sending is continuous rather than
        // only on change.
        for (int i = 0; i < 10; i++) {
            receive(3);
        }
        // Top item 3 toggles control mode, and here it switches it off.
        clickTopItem(3);
        idleFor(1000);
        try {
            // Any packet still arriving after a second of idle fails the test; only the timeout
            // counts as success.
            receive(3);
            throw new AssertionError("packets after control mode went off");
        } catch (SocketTimeoutException stopped) {
            // none
        }
    }

    @Test
    public void sticksFollowTheSpeedAndSpringBack() throws Exception {
        controlMode();
        View left = view(R.id.view_control_device_left_rocker);
        View right = view(R.id.view_control_device_right_rocker);
        // Pushing the left stick to y 100 and lifting it leaves byte 3 at 255, so that axis does
        // not spring back, while byte 4 stays at 128.
        touch(left, MotionEvent.ACTION_DOWN, 0, 100);
        touch(left, MotionEvent.ACTION_UP, 0, 100);
        // At the default speed a full right push of x 100 gives 168, that is 128 plus 40.
        touch(right, MotionEvent.ACTION_DOWN, 100, 0);
        int[] packet = packet();
        assertEquals(168, packet[1]);
        assertEquals(255, packet[3]);
        assertEquals(128, packet[4]);
        // Top item 4 cycles the speed: 188 (128 plus 60), then full 255, then back to 168. So
        // there are three levels and the cycle wraps.
        int[] expected = {188, 255, 168};
        for (int roll : expected) {
            clickTopItem(4);
            // Moving back to centre and out again makes the stick send a fresh value under the new
            // speed.
            touch(right, MotionEvent.ACTION_MOVE, 0, 0);
            touch(right, MotionEvent.ACTION_MOVE, 100, 0);
            assertEquals(roll, packet()[1]);
        }
        // Lifting the right stick returns byte 1 to 128.
        touch(right, MotionEvent.ACTION_UP, 100, 0);
        assertEquals(128, packet()[1]);
    }

    @Test
    public void buttonsSetTheirFlags() throws Exception {
        controlMode();
        // Top item 5 puts 0x40 into byte 5 as the base that every flag below is added to.
        clickTopItem(5);
        int[] buttons = {R.id.view_control_device_take_off, R.id.view_control_device_land,
                R.id.view_control_device_emergency_stop, R.id.view_device_mode_gyroscope};
        // Button i sets bit i (take-off 1, land 2, emergency stop 4, gyroscope 8) and shows as
        // selected. After one second both the bit and the selection clear.
        for (int i = 0; i < buttons.length; i++) {
            view(buttons[i]).performClick();
            assertTrue(view(buttons[i]).isSelected());
            assertEquals(0x40 | 1 << i, packet()[5]);
            idleFor(1000);
            assertFalse(view(buttons[i]).isSelected());
            assertEquals(0x40, packet()[5]);
        }
        // Head mode is a toggle instead: 0x10 stays set until a second click.
        view(R.id.view_device_mode_headmode).performClick();
        assertEquals(0x50, packet()[5]);
        view(R.id.view_device_mode_headmode).performClick();
        assertEquals(0x40, packet()[5]);
    }

    @Test
    public void flipGoesOutOnceWithFullDeflection() throws Exception {
        controlMode();
        View right = view(R.id.view_control_device_right_rocker);
        // With turn360 armed and no height hold, a right push of 90 reports full 255 and flag
        // 0x20, and the button deselects at once.
        view(R.id.view_device_mode_turn360).performClick();
        touch(right, MotionEvent.ACTION_DOWN, 90, 0);
        int[] packet = packet();
        assertEquals(255, packet[1]);
        assertEquals(0x20, packet[5]);
        assertFalse(view(R.id.view_device_mode_turn360).isSelected());
        // Moving the stick during the flip does not change byte 1, which stays at 255.
        touch(right, MotionEvent.ACTION_MOVE, 0, 50);
        assertEquals(255, packet()[1]);
        // After one second the flip is over: byte 1 is centred and byte 5 cleared, so the flip
        // goes out only once.
        idleFor(1000);
        packet = packet();
        assertEquals(128, packet[1]);
        assertEquals(0, packet[5]);
    }

    @Test
    public void trimsMoveScalesBeepAndShiftTheBytes() throws Exception {
        controlMode();
        MyScaleView scale = view(R.id.view_control_device_horizontal_center_bar);
        // Right, left, right nets one step to the right, and the scale reads 13.
        view(R.id.view_control_device_horizontal_right).performClick();
        view(R.id.view_control_device_horizontal_left).performClick();
        view(R.id.view_control_device_horizontal_right).performClick();
        assertEquals(13, scale.getCurrentValue());
        // The left click played BEEP2 and the second right click played BEEP, at positions 1 and 2
        // of the played tones.
        assertEquals(ToneGenerator.TONE_PROP_BEEP2, ShadowToneGenerator.getPlayedTones().get(1).type());
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(2).type());
        // A touch at centre and a one-pixel move give 130 instead of 128, so the trim shifts the
        // sent byte.
        touch(view(R.id.view_control_device_right_rocker), MotionEvent.ACTION_DOWN, 0, 0);
        touch(view(R.id.view_control_device_right_rocker), MotionEvent.ACTION_MOVE, 1, 0);
        assertEquals(130, packet()[1]);
        // Once the preference is stored under this exact key, the same trim click leaves the scale
        // at 13.
        PreferencesHelper.putBooleanValue(activity, "fine_tunE_params", true);
        view(R.id.view_control_device_horizontal_right).performClick();
        assertEquals(13, scale.getCurrentValue());
    }

    @Test
    public void fixedHeightHoldsThrottleAndIsKept() throws Exception {
        controlMode();
        // Top item 5 holds the throttle byte at 128 and shows the take-off button.
        clickTopItem(5);
        assertEquals(128, packet()[3]);
        assertEquals(View.VISIBLE, view(R.id.view_control_device_take_off).getVisibility());
        // The hold survives a stop and restart: byte 3 is still 128 in the new control session.
        stop();
        controlMode();
        assertEquals(128, packet()[3]);
        // A second click turns the hold off, so the throttle drops to 0 and land is hidden.
        clickTopItem(5);
        assertEquals(0, packet()[3]);
        assertEquals(View.GONE, view(R.id.view_control_device_land).getVisibility());
    }
}
