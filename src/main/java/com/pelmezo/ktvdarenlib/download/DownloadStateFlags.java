/*
 * Synchronized map from an int id to an int flag word that works as a per-id claim: a nonzero high
 * byte (bits 8 to 15) marks the id as held. acquire and acquireWithValue claim an id and return
 * it, or return -2 while it is held; release and updateValue return -1 for unknown ids. The static
 * helpers split and join the two bytes without shifting them.
 */
package com.pelmezo.ktvdarenlib.download;

import android.util.SparseArray;

public class DownloadStateFlags {
    private SparseArray<Integer> values = new SparseArray();

    public synchronized int acquire(int id) {
        int result;
        Integer num = this.values.get(id);
        if (num == null) {
            // 256 is 0x0100, so the new entry has a nonzero high byte and a second acquire returns
            // -2 until release runs or updateValue stores a value whose high byte is 0.
            this.values.append(id, Integer.valueOf(256));
            result = id;
        } else if (highByte(num.intValue()) == 0) {
            this.values.put(id, Integer.valueOf(256));
            result = id;
        } else {
            result = -2;
        }
        return result;
    }

    /**
     * Unlike acquire, the stored value is the caller's own; if its high byte is 0 the id stays
     * claimable, so after storing 5 the next acquire still succeeds.
     */
    public synchronized int acquireWithValue(int id, int value) {
        int result;
        Integer num = this.values.get(id);
        if (num == null) {
            this.values.append(id, Integer.valueOf(value));
            result = id;
        } else if (highByte(num.intValue()) == 0) {
            this.values.put(id, Integer.valueOf(value));
            result = id;
        } else {
            result = -2;
        }
        return result;
    }

    public synchronized int release(int id) {
        int result;
        if (this.values.get(id) != null) {
            this.values.remove(id);
            result = id;
        } else {
            result = -1;
        }
        return result;
    }

    public synchronized int updateValue(int id, int value) {
        int result;
        if (this.values.get(id) != null) {
            this.values.put(id, Integer.valueOf(value));
            result = id;
        } else {
            result = -1;
        }
        return result;
    }

    public synchronized int getFlags(int id) {
        Integer num;
        num = this.values.get(id);
        // Absent ids read as 0, the same as a stored 0.
        return num != null ? num.intValue() : 0;
    }

    public static int lowByte(int flags) {
        return flags & 255;
    }

    public static int highByte(int flags) {
        return flags & 65280;
    }

    /**
     * Example: combine(0x0300, 0x1234) keeps 0x0300 and 0x34, giving 0x0334.
     */
    public static int combine(int high, int low) {
        return low & 255 | (high & 65280);
    }

    public int size() {
        return this.values.size();
    }

    public int keyAt(int index) {
        return this.values.keyAt(index);
    }
}
