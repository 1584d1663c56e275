package com.pelmezo.ktvdarenlib.download;

import android.util.SparseArray;

/**
 * Per-id int flags. A nonzero high byte (bits 8–15) marks an id as held. Acquire returns the id,
 * or -2 if held. release and updateValue return the id, or -1 for an unknown id.
 */
public class DownloadStateFlags {
    private SparseArray<Integer> values = new SparseArray();

    /**
     * Stores 256, which sets the high byte, so a second acquire returns -2 until release or an
     * update that clears the high byte.
     */
    public synchronized int acquire(int i) {
        int i2;
        Integer num = (Integer) this.values.get(i);
        if (num == null) {
            this.values.append(i, Integer.valueOf(256));
            i2 = i;
        } else if (highByte(num.intValue()) == 0) {
            this.values.put(i, Integer.valueOf(256));
            i2 = i;
        } else {
            i2 = -2;
        }
        return i2;
    }

    /**
     * If the value's high byte is zero, the id stays acquirable.
     */
    public synchronized int acquireWithValue(int i, int i2) {
        int i3;
        Integer num = (Integer) this.values.get(i);
        if (num == null) {
            this.values.append(i, Integer.valueOf(i2));
            i3 = i;
        } else if (highByte(num.intValue()) == 0) {
            this.values.put(i, Integer.valueOf(i2));
            i3 = i;
        } else {
            i3 = -2;
        }
        return i3;
    }

    public synchronized int release(int i) {
        int i2;
        if (((Integer) this.values.get(i)) != null) {
            this.values.remove(i);
            i2 = i;
        } else {
            i2 = -1;
        }
        return i2;
    }

    public synchronized int updateValue(int i, int i2) {
        int i3;
        if (((Integer) this.values.get(i)) != null) {
            this.values.put(i, Integer.valueOf(i2));
            i3 = i;
        } else {
            i3 = -1;
        }
        return i3;
    }

    /**
     * Returns 0 for unknown ids, the same as a stored 0.
     */
    public synchronized int getFlags(int i) {
        Integer num;
        num = (Integer) this.values.get(i);
        return num != null ? num.intValue() : 0;
    }

    public static int lowByte(int i) {
        return i & 255;
    }

    public static int highByte(int i) {
        return i & 65280;
    }

    /**
     * Keeps the high byte of the first value and the low byte of the second: combine(0x1234, 0x56)
     * = 0x1256.
     */
    public static int combine(int i, int i2) {
        return i2 & 255 | (i & 65280);
    }

    public int size() {
        return this.values.size();
    }

    /**
     * keyAt and size give index-based iteration over the stored ids.
     */
    public int keyAt(int i) {
        return this.values.keyAt(i);
    }
}
