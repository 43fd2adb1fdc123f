/*
 * Holds the stick values and mode flags set from the UI. setController(true) starts a task on the
 * handler that builds a packet from the current state, gives it to the delegate and reposts itself
 * every mPeriod ms. One-shot commands set a flag bit and tint the button, and a delayed task
 * clears both after ONE_SHOT_TIME. A flip end works the same way: it sets the flip bit, then
 * resets roll and pitch.
 */
package com.mitabex.rcfpv.tools;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.widget.ImageView;

import com.mitabex.rcfpv.interfaces.FlyControllerDelegate;

/**
 * The flight state and the control packet. While control mode is on, one packet of six bytes
 * goes to the delegate every period x 50 ms:
 * <pre>
 * 0  roll      right stick x, 0..255, 128 centre
 * 1  pitch     right stick y, 0..255, 128 centre
 * 2  throttle  left stick y, 0..255
 * 3  yaw       left stick x, 0..255, 128 centre
 * 4  flags     0x01 take off, 0x02 land, 0x04 emergency stop, 0x08 gyroscope calibration,
 *              0x10 headless, 0x20 360 flip, 0x40 fixed height
 * 5  checksum  bytes 0 to 4 XORed
 * </pre>
 * A one-shot command's flag stays set for a moment (ONE_SHOT_TIME).
 */
public class FlyController {

    private static final int FLAG_TAKE_OFF = 0x01;
    private static final int FLAG_LAND = 0x02;
    private static final int FLAG_EMERGENCY_STOP = 0x04;
    private static final int FLAG_GYRO_CORRECTION = 0x08;
    private static final int FLAG_HEADLESS = 0x10;
    private static final int FLAG_FLIP = 0x20;
    private static final int FLAG_FIXED_HEIGHT = 0x40;
    /**
     * In ms; with period 1 (50 ms), a one-shot flag is in about 20 packets.
     */
    private static final long ONE_SHOT_TIME = 1000;

    private final Handler mHandler;
    private final long mPeriod;
    private FlyControllerDelegate mDelegate;
    /**
     * Roll, pitch and yaw start at the centre 128; throttle starts at 0.
     */
    private int controlByte1 = 128;
    private int controlByte2 = 128;
    private int controlAccelerator;
    private int controlTurn = 128;
    /**
     * Bits of the one-shot commands held at the moment; several can be set at once.
     */
    private int oneShotFlags;
    /**
     * Gesture, music, gravity sensor and track mode are only stored for callers; only headless,
     * flip end and fixed height reach the packet.
     */
    private boolean isGestureMode;
    private boolean isMusicMode;
    private boolean isGravitySensor;
    private boolean isControlMode;
    private boolean isTrackMode;
    private boolean isFixedHeightMode;
    private boolean isCircleTurn;
    private boolean isCircleTurnEnd;
    private boolean isNoHeadMode;

    private final Runnable mSendTask = new Runnable() {
        @Override
        public void run() {
            // E.g. take off held with headless on gives 0x01 | 0x10 = 0x11.
            int flags = oneShotFlags | (isNoHeadMode ? FLAG_HEADLESS : 0) | (isCircleTurnEnd ? FLAG_FLIP : 0)
                    | (isFixedHeightMode ? FLAG_FIXED_HEIGHT : 0);
            // The byte casts keep the low 8 bits, so 200 goes out as 0xC8.
            byte[] packet = {(byte) controlByte1, (byte) controlByte2, (byte) controlAccelerator,
                    (byte) controlTurn, (byte) flags, 0};
            // E.g. {128, 128, 0, 128, 0x11}: 128^128 = 0, ^0 = 0, ^128 = 128, ^0x11 = 0x91 in byte
            // 5.
            for (int i = 0; i < 5; i++) {
                packet[5] ^= packet[i];
            }
            if (mDelegate != null) {
                mDelegate.sendFlyControllerData(packet);
            }
            // The chain runs until setController(false) removes the pending post.
            mHandler.postDelayed(this, mPeriod);
        }
    };

    public FlyController(Handler handler, int period) {
        mHandler = handler;
        // Period is in 50 ms steps: 2 gives a packet every 100 ms.
        mPeriod = period * 50L;
    }

    public void setDelegate(FlyControllerDelegate delegate) {
        mDelegate = delegate;
    }

    /** Control mode: on, packets go out at a steady rate; off, they stop. */
    public void setController(boolean controlMode) {
        isControlMode = controlMode;
        // Removing first means that turning the mode on twice still leaves one chain, not two.
        mHandler.removeCallbacks(mSendTask);
        if (controlMode) {
            // The first packet goes out on the handler's next turn, without waiting a period.
            mHandler.post(mSendTask);
        }
    }

    public boolean isControlMode() {
        return isControlMode;
    }

    public void setControlByte1(int value) {
        controlByte1 = toByte(value);
    }

    public void setControlByte2(int value) {
        controlByte2 = toByte(value);
    }

    public void setControlAccelerator(int value) {
        controlAccelerator = toByte(value);
    }

    public void setControlTurn(int value) {
        controlTurn = toByte(value);
    }

    private static int toByte(int value) {
        // Clamps to 0..255: 300 becomes 255 and -5 becomes 0.
        return Math.max(0, Math.min(255, value));
    }

    public void setFastFly(ImageView button) {
        oneShot(FLAG_TAKE_OFF, button);
    }

    public void setFastDrop(ImageView button) {
        oneShot(FLAG_LAND, button);
    }

    public void setEmergencyStop(ImageView button) {
        oneShot(FLAG_EMERGENCY_STOP, button);
    }

    public void setGyroCorrection(ImageView button) {
        oneShot(FLAG_GYRO_CORRECTION, button);
    }

    private void oneShot(final int flag, final ImageView button) {
        // A second call within the second does not extend the hold; the first call's clear still
        // runs at its own time.
        oneShotFlags |= flag;
        showState(button, true);
        mHandler.postDelayed(() -> {
            oneShotFlags &= ~flag;
            showState(button, false);
        }, ONE_SHOT_TIME);
    }

    /** Shows a button's or an item's state: selected and tinted while on. */
    public static void showState(ImageView view, boolean on) {
        // Selected and tinted while on; cleared of both while off.
        view.setSelected(on);
        if (on) {
            view.setColorFilter(0x80FFC107, PorterDuff.Mode.SRC_ATOP);
        } else {
            view.clearColorFilter();
        }
    }

    public void setNoHeadMode(ImageView button) {
        // Each call flips the mode; while it is on, every packet carries the headless bit.
        isNoHeadMode = !isNoHeadMode;
        showState(button, isNoHeadMode);
    }

    public boolean isNoHeadMode() {
        return isNoHeadMode;
    }

    public void setCircleTurn(ImageView button) {
        // Only the UI state; the flip bit comes from setCircleTurnEnd alone.
        isCircleTurn = !isCircleTurn;
        showState(button, isCircleTurn);
    }

    public boolean isCircleTurn() {
        return isCircleTurn;
    }

    /** The flip goes out with the sticks as they are, then the sticks centre again. */
    public void setCircleTurnEnd() {
        isCircleTurnEnd = true;
        // Roll and pitch return to 128 even while the stick is held; yaw and throttle are kept.
        mHandler.postDelayed(() -> {
            isCircleTurnEnd = false;
            controlByte1 = 128;
            controlByte2 = 128;
        }, ONE_SHOT_TIME);
    }

    public boolean isCircleTurnEnd() {
        return isCircleTurnEnd;
    }

    public boolean isGestureMode() {
        return isGestureMode;
    }

    public void setGestureMode(boolean gestureMode) {
        isGestureMode = gestureMode;
    }

    public boolean isMusicMode() {
        return isMusicMode;
    }

    public void setMusicMode(boolean musicMode) {
        isMusicMode = musicMode;
    }

    public boolean isGravitySensor() {
        return isGravitySensor;
    }

    public void setGravitySensor(boolean gravitySensor) {
        isGravitySensor = gravitySensor;
    }

    public boolean isTrackMode() {
        return isTrackMode;
    }

    public void setTrackMode(boolean trackMode) {
        isTrackMode = trackMode;
    }

    public boolean isFixedHeightMode() {
        return isFixedHeightMode;
    }

    public void setFixedHeightMode(boolean fixedHeightMode) {
        isFixedHeightMode = fixedHeightMode;
    }
}
