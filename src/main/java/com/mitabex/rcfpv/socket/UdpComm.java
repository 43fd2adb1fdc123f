/*
 * Keeps one UDP client per process: initSendRecvThread resolves the host, opens a socket on a
 * local port the system picks, and starts two threads on that socket. The send thread takes the
 * byte arrays that send() queued and sends each one as a datagram to mIp:mPort. The receive thread
 * copies each incoming datagram and passes it to the current callback, on that thread. closeClient
 * releases the singleton, interrupts the sender and closes the socket, which ends the receiver.
 * Arrays queued before initSendRecvThread wait in the queue and go out once the sender runs.
 */
package com.mitabex.rcfpv.socket;

import com.mitabex.rcfpv.utils.Dbug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The UDP link to the drone: one thread sends what send() queues, one hands what arrives to the callback. */
public class UdpComm {

    public interface Callback {
        void onReceive(byte[] data);
    }

    private static final String TAG = "UdpComm";
    /**
     * Read and written by getInstance and closeClient, both under the class lock.
     */
    private static UdpComm sInstance;
    private final String mIp;
    private final int mPort;
    /**
     * Unbounded, so send() never blocks or drops data; each array is queued as passed, not copied.
     */
    private final BlockingQueue<byte[]> mSendQueue = new LinkedBlockingQueue<>();
    private DatagramSocket mSocket;
    /**
     * Volatile because setCallback runs on a different thread from the receive loop that reads it.
     */
    private volatile Callback mCallback;
    private Thread mSendThread;

    private UdpComm(String ip, int port) {
        mIp = ip;
        mPort = port;
    }

    /**
     * Only the first call's ip and port count; later calls return the same object until
     * closeClient clears it, e.g. getInstance(a, 1) then getInstance(b, 2) both talk to a:1.
     */
    public static synchronized UdpComm getInstance(String ip, int port) {
        if (sInstance == null) {
            sInstance = new UdpComm(ip, port);
        }
        return sInstance;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void initSendRecvThread() {
        final InetAddress address;
        try {
            // An unknown host or a socket failure is logged, and no thread starts.
            address = InetAddress.getByName(mIp);
            mSocket = new DatagramSocket();
        } catch (IOException e) {
            Dbug.e(TAG, "open: " + e);
            return;
        }
        // The threads capture this socket, not the field, so each loop watches the socket it was
        // started with.
        final DatagramSocket socket = mSocket;
        mSendThread = new Thread(() -> {
            try {
                while (!socket.isClosed()) {
                    // Blocks until data is queued; closeClient's interrupt throws here and ends
                    // the loop, because isClosed is checked only between datagrams.
                    byte[] data = mSendQueue.take();
                    socket.send(new DatagramPacket(data, data.length, address, mPort));
                }
            } catch (InterruptedException | IOException e) {
                Dbug.i(TAG, "send thread ends: " + e);
            }
        });
        mSendThread.start();
        new Thread(() -> {
            // One buffer serves every datagram, and anything past 1024 bytes is cut off; the copy
            // below gives the callback an array of the datagram's own length.
            byte[] buffer = new byte[1024];
            try {
                while (!socket.isClosed()) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    // Blocks; closing the socket makes this throw, which ends the thread.
                    socket.receive(packet);
                    // Read once, so the null check and the call see the same callback even if
                    // setCallback(null) runs in between.
                    Callback callback = mCallback;
                    if (callback != null) {
                        callback.onReceive(Arrays.copyOf(buffer, packet.getLength()));
                    }
                }
            } catch (IOException e) {
                Dbug.i(TAG, "receive thread ends: " + e);
            }
        }).start();
    }

    public void send(byte[] data) {
        mSendQueue.offer(data);
    }

    public void closeClient() {
        // Same lock as the static synchronized getInstance.
        synchronized (UdpComm.class) {
            // Closing an older instance does not clear a newer one.
            if (sInstance == this) {
                sInstance = null;
            }
        }
        if (mSendThread != null) {
            mSendThread.interrupt();
        }
        if (mSocket != null) {
            mSocket.close();
        }
    }
}
