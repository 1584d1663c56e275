/*
 * Holds one number: how many of a received gift are left to use. It is 0 until set.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * How many of a received gift the user can still use.
 */
public class GiftCount {

	private int usableCount;

	public int getUsableCount() {
		return usableCount;
	}

	public void setUsableCount(int usableCount) {
		this.usableCount = usableCount;
	}

}
