/*
 * Keeps one static debounce clock shared by every caller, and writes a byte array to a file.
 */
package com.mitabex.rcfpv.tools;

import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BufChangeHex {

    private static long lastClickTime;

    /** True when the last accepted click was less than ms ago. */
    public static boolean isFastDoubleClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        // A rejected click leaves lastClickTime unchanged, so with ms 1000 clicks at 5000, 5600
        // and 6100 are accepted, rejected and accepted.
        if (now - lastClickTime < ms) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean byte2File(byte[] data, String folder, String name) {
        // The mkdirs result is ignored; if the folder cannot be made, opening the stream throws
        // and false is returned.
        new File(folder).mkdirs();
        // Replaces any existing file of that name.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
