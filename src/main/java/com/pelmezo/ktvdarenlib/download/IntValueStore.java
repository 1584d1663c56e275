package com.pelmezo.ktvdarenlib.download;

import android.util.SparseIntArray;

/**
 * Thread-safe int map; every access holds the instance lock.
 */
public class IntValueStore {

    private SparseIntArray values;

    public IntValueStore() {

        values = new SparseIntArray();
    }

    public synchronized void put(int key, int value) {
        values.put(key, value);
    }

    /**
     * Returns 0 for a missing key, so use hasValue to tell absent from stored zero.
     */
    public synchronized int get(int key) {
        return values.get(key);
    }

    public synchronized boolean hasValue(int key) {
        // 0xff000000 is the absence sentinel, so a stored value equal to it reads as absent.
        return values.get(key, 0xff000000) != 0xff000000;
    }

    /**
     * Returns 0 when red and green are both zero or below, whatever blue is.
     */
    public static int packColor(int red, int green, int blue) {

        if (red <= 0 && green <= 0)
            return 0;

        // Each component is masked to 8 bits, e.g. 1, 2, 3 gives 0x010203.
        return (red << 16 & 0x00ff0000) | (green << 8 & 0xff00) | (blue & 0xff);
    }

    public static int getRed(int argb) {
        return argb >> 16 & 0xff;
    }

    public static int getGreen(int argb) {
        return argb >> 8 & 0xff;
    }

    public static int getBlue(int argb) {
        return argb & 0xff;
    }
}
