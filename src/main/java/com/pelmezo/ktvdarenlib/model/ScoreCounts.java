/*
 * Holds three counts, perfect, good and miss, each set and read on its own; no total is derived.
 */
package com.pelmezo.ktvdarenlib.model;

public class ScoreCounts {
	private int perfect;
	private int good;
	private int miss;
	
	public void setPerfect(int n) {
		this.perfect = n;
	}
	public int getPerfect() {
		return perfect;
	}
	
	public void setGood(int n) {
		this.good = n;
	}
	public int getGood() {
		return good;
	}
	
	public void setMiss(int n) {
		this.miss = n;
	}
	public int getMiss() {
		return miss;
	}
}
