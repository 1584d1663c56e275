/*
 * Two-int reply to a song upload. getResultCode is an alias of getMinValue and getSongId is an
 * alias of getMaxValue, so setting either field changes what both of its getters report.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * The reply to a song upload (MusicResultHandler): the result (minValue, 1 for success) and the new song's
 * id (maxValue).
 */
public class RangeInfo {

	private int minValue;
	private int maxValue;

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public int getResultCode() {
		return minValue;
	}

	public int getSongId() {
		return maxValue;
	}

}
