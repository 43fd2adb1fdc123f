/*
 * Looks up a device id in a fixed table with a linear search; an id not in the table is
 * unsupported, has resolution type 0 and counts as single camera.
 */
package com.mitabex.rcfpv.utils;

/**
 * The devices this app supports, by the id that the drone (first byte of its UDP reply) or the
 * other camera link reports: {id, resolution type, double camera}. Resolution types:
 * 1 = 640x480, 3 = 1280x720, 4 = 1920x1080, 5 = 4K, 6 = 8K.
 */
public class WifiIdUtils {

    /**
     * Rows are {id, resolution type, double camera}, each id once; e.g. id 5 is 1280x720 with two
     * cameras.
     */
    private static final int[][] DEVICES = {
            {1, 1, 0},
            {2, 3, 0},
            {3, 4, 0},
            {4, 5, 0},
            {5, 3, 1},
            {6, 4, 1},
            {7, 6, 0},
    };

    /**
     * Returns the first row whose id matches, e.g. {6, 4, 1} for 6, and null for 9.
     */
    private static int[] find(int id) {
        for (int[] device : DEVICES) {
            if (device[0] == id) {
                return device;
            }
        }
        return null;
    }

    public static boolean isSupport(int id) {
        return find(id) != null;
    }

    /** The resolution type, 0 for an unknown id. */
    public static int getFakeResolution(int id) {
        int[] device = find(id);
        return device == null ? 0 : device[1];
    }

    public static boolean isDoubleCamera(int id) {
        int[] device = find(id);
        return device != null && device[2] == 1;
    }
}
