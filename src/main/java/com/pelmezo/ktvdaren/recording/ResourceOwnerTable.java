package com.pelmezo.ktvdaren.recording;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maps keys to packed ints. A non-zero high byte marks a key as held, and acquire refuses to
 * replace it (-2).
 */
public class ResourceOwnerTable {

	// key -> packed value (high byte and low byte, see combine)
	private HashMap<String, Integer> keyValues = new HashMap<String, Integer>();

	// stores 0x0100 unless the key is held with a non-zero high byte
	public synchronized int acquire(String key) {
		int result;
		if (!keyValues.containsKey(key)) {
			keyValues.put(key, 0x0100);
			result = 0;
		} else {
			// A stored value whose high byte is 0 counts as free and may be overwritten.
			if (highByte(keyValues.get(key)) == 0) {
				keyValues.put(key, 0x0100);
				result = 0;
			} else {
				result = -2;
			}
		}
		return result;
	}

	// stores the given value unless the key is held with a non-zero high byte
	public synchronized int acquireAs(String key, int newValue) {
		int result;
		if (!keyValues.containsKey(key)) {
			keyValues.put(key, newValue);
			result = 0;
		} else {
			if (highByte(keyValues.get(key)) == 0) {
				keyValues.put(key, newValue);
				result = 0;
			} else {
				result = -2;
			}
		}
		return result;
	}

	public synchronized int release(String key) {
		// Returns 0 if the key existed, -1 otherwise.
		return keyValues.remove(key) != null ? 0 : -1;
	}

	// replaces the value of an existing key only
	public synchronized int update(String key, int newValue) {
		int result;
		if (!keyValues.containsKey(key)) {
			result = -1;
		} else {
			keyValues.put(key, newValue);
			result = 0;
		}
		return result;
	}

	// retrieve the value for the given key
	public synchronized int getValue(String key) {
		Integer value = keyValues.get(key);
		// An absent key reads as 0, which cannot be told apart from a stored 0.
		return value != null ? value.intValue() : 0;
	}

	public synchronized void clear() {
		keyValues.clear();
	}

	// ===============================================================================================
	// utility methods
	// ===============================================================================================
	public static int lowByte(int src) {
		return src & 0x00ff;
	}

	public static int highByte(int src) {
		// The byte is masked but not shifted, for example combine(0x0300, 5) = 0x0305 and highByte
		// gives 0x0300.
		return src & 0xff00;
	}

	public static int combine(int prio, int pid) {
		return ((prio & 0xff00) | (pid & 0x00ff));
	}

	/**
	 * The iterator is not synchronized, so callers must not use it while other threads modify the
	 * table.
	 */
	public Iterator<Map.Entry<String, Integer>> entries() {
		return keyValues.entrySet().iterator();
	}
	
	public static boolean isSpecialMode(int mask) {
		int hb = highByte(mask);
		// Compares the masked value, so only 0x1000 to 0x5000 in the high byte count.
		return (hb == 0x1000 || hb == 0x2000 || hb == 0x5000 || hb == 0x3000 || hb == 0x4000);
	}
}
