/*
 * Base class for Robolectric tests that run the real MainActivity and answer it as the drone over
 * a loopback UDP socket. prepare resets static app state before each test, start builds and
 * resumes the activity and looks up its DeviceTXFragment, and stop tears down both the activity
 * and the socket afterwards. The main looper runs only when a test calls idle or idleFor, while
 * the app's network threads run freely, so settle sleeps for them and then idles. receive and
 * packets read what the app sends, and reply answers the address the app last sent from.
 */
package com.mitabex.rcfpv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mitabex.rcfpv.activity.MainActivity;
import com.mitabex.rcfpv.fragment.DeviceTXFragment;
import com.mitabex.rcfpv.libs.HorizontalListView;
import com.mitabex.rcfpv.tools.BufChangeHex;
import com.mitabex.rcfpv.utils.StreamClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Starts the app as a person would: MainActivity on a landscape phone, resumed; stops it after each test. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h400dp-land")
public abstract class AppRig {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected DeviceTXFragment fragment;
    /** A plain UDP peer on 127.0.0.1:7099 playing the drone, opened by openDrone(). */
    protected DatagramSocket drone;
    /**
     * The address the app last sent from, set by receive; reply needs it.
     */
    private SocketAddress app;

    @Before
    public void prepare() throws ReflectiveOperationException {
        // The app's static state outlives a test, and the test clock starts again at 100 ms
        Field lastClickTime = BufChangeHex.class.getDeclaredField("lastClickTime");
        lastClickTime.setAccessible(true);
        // -1000 puts the last accepted click 1100 ms before the test clock's 100 ms, so the first
        // click of a test is accepted for any ms up to 1100.
        lastClickTime.setLong(null, -1000);
        // StreamClient's active flag is static too.
        StreamClient.setIsActive(false);
        // A million free and available blocks, so FreeSpaceMonitor's 100 MiB check passes for any
        // block size over 100 bytes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        // Granted before start, so the activity starts with storage access already given.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected void openDrone() throws IOException {
        // Bound to loopback only; stop closes it, so the next test can bind 7099 again.
        drone = new DatagramSocket(7099, InetAddress.getLoopbackAddress());
        // receive gives up with SocketTimeoutException after 3 s without a datagram.
        drone.setSoTimeout(3000);
    }

    /** The next datagram from the app whose first byte is first. */
    protected byte[] receive(int first) throws IOException {
        while (true) {
            // Datagrams longer than 64 bytes are cut to 64.
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            drone.receive(packet);
            // Records the sender of every datagram, matching or not, so reply reaches the app's
            // socket.
            app = packet.getSocketAddress();
            // first is compared with a signed byte, so only -128..127 can match; 3 matches a
            // datagram starting 0x03. Empty datagrams are skipped.
            if (packet.getLength() > 0 && packet.getData()[0] == first) {
                return Arrays.copyOf(packet.getData(), packet.getLength());
            }
        }
    }

    /** The drone answers the app, which then handles it on its threads. */
    protected void reply(int... data) throws Exception {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Keeps the low 8 bits, so 255 and -1 both send 0xFF.
            bytes[i] = (byte) data[i];
        }
        drone.send(new DatagramPacket(bytes, bytes.length, app));
        settle();
    }

    protected static void settle() throws InterruptedException {
        // Gives the app's own threads time to handle the datagram, so that what they post to the
        // main looper is there for idle to run.
        Thread.sleep(300);
        idle();
    }

    protected void controlMode() throws IOException {
        // The drone socket opens before the app starts, so the app's first datagrams have a
        // receiver.
        openDrone();
        start();
        view(R.id.main_play_btn).performClick();
        // Then the top bar's item 3.
        clickTopItem(3);
    }

    /** The control packets that arrived, unsigned: {3, roll, pitch, throttle, yaw, flags, checksum}. */
    protected List<int[]> packets() throws Exception {
        // Gives the app's sender thread time to send what it has queued.
        Thread.sleep(100);
        // A short timeout ends the drain at the first 100 ms without a datagram starting with 3.
        drone.setSoTimeout(100);
        List<int[]> packets = new ArrayList<>();
        try {
            while (true) {
                byte[] data = receive(3);
                int[] packet = new int[data.length];
                for (int i = 0; i < data.length; i++) {
                    // Unsigned, so 0xC8 reads as 200, not -56.
                    packet[i] = data[i] & 0xFF;
                }
                packets.add(packet);
            }
        } catch (SocketTimeoutException drained) {
            // Restores the normal 3 s wait for later receive calls.
            drone.setSoTimeout(3000);
        }
        return packets;
    }

    /** The last control packet after 100 ms. */
    protected int[] packet() throws Exception {
        // Moves the main looper's clock forward 100 ms, so the control task's delayed runs happen.
        idleFor(100);
        List<int[]> packets = packets();
        // Throws IndexOutOfBoundsException when no control packet arrived.
        return packets.get(packets.size() - 1);
    }

    /** A finger on a stick at (x, y) in percent of its radius from the centre, y up; up lets go. */
    protected static void touch(View stick, int action, int x, int y) {
        // E.g. width 200 gives radius 100: x 50, y -50 maps to (150, 150), and x 100, y 100 to the
        // top right (200, 0).
        float radius = stick.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // Coordinates are relative to the stick's view; both event times are now, and the meta
        // state is 0.
        stick.dispatchTouchEvent(MotionEvent.obtain(now, now, action, radius + x * radius / 100, radius - y * radius / 100, 0));
    }

    /** The files saved in the media folder that the media library lists. */
    protected static File[] media() {
        File[] files = new File(Environment.getExternalStorageDirectory(), "RCFPV/front_view/record").listFiles();
        // listFiles returns null while the folder does not exist, so callers get an empty array
        // instead.
        return files == null ? new File[0] : files;
    }

    protected void start() {
        // setup runs create, start and resume, and makes the window visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Null if no fragment with that tag was added.
        fragment = (DeviceTXFragment) activity.getSupportFragmentManager().findFragmentByTag("device_tx_fragment");
        idle();
    }

    @After
    public void stop() {
        // Skipped when there is no activity or the test has already destroyed it.
        if (controller != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        // Frees port 7099 for the next test.
        if (drone != null) {
            drone.close();
        }
    }

    protected static void idle() {
        // Runs every task due now on the paused main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the looper clock forward and runs the delayed tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        // Unchecked, so a wrong T shows up as a ClassCastException where the result is used.
        return (T) activity.findViewById(id);
    }

    /** Clicks the top bar's item at position, as a finger would. */
    protected void clickTopItem(int position) {
        HorizontalListView topBar = view(R.id.bar_device_top_list_view);
        // performClick runs the item's listener directly, and idle then runs what it posted.
        topBar.getChildAt(position).performClick();
        idle();
    }
}
