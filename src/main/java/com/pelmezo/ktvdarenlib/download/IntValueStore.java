/*
 * Wraps a SparseIntArray so every read and write is synchronized, and adds static helpers that
 * pack three byte values into one int and unpack them. get returns 0 for a missing key, just like
 * a stored 0.
 */
package com.pelmezo.ktvdarenlib.download;

import android.util.SparseIntArray;

public class IntValueStore {

    private SparseIntArray values;

    public IntValueStore() {

        values = new SparseIntArray();
    }

    public synchronized void put(int key, int value) {
        values.put(key, value);
    }

    public synchronized int get(int key) {
        return values.get(key);
    }

    public synchronized boolean hasValue(int key) {
        return values.get(key, 0xff000000) != 0xff000000;
    }

    /**
     * Returns 0 when high and middle are both zero or below, whatever low is.
     */
    public static int packBytes(int high, int middle, int low) {

        if (high <= 0 && middle <= 0)
            return 0;

        // Each part is masked to 8 bits: packBytes(2, 3, 4) is 0x020304, and a low of 300 keeps
        // only 0x2c.
        return (high << 16 & 0x00ff0000) | (middle << 8 & 0xff00) | (low & 0xff);
    }

    public static int getHighByte(int packed) {
        return packed >> 16 & 0xff;
    }

    public static int getMiddleByte(int packed) {
        return packed >> 8 & 0xff;
    }

    public static int getLowByte(int packed) {
        return packed & 0xff;
    }
}
