/*
 * Plain holder of an integer kdot value and its text kdotexplain, defaulting to 0 and null.
 */
package com.pelmezo.ktvdarenlib.model;

public class KPointEntity implements IUnconfusable {
	private String kdotexplain;
	private int kdot;
	public String getKdotexplain() {
		return kdotexplain;
	}
	public void setKdotexplain(String kdotexplain) {
		this.kdotexplain = kdotexplain;
	}
	public int getKdot() {
		return kdot;
	}
	public void setKdot(int kdot) {
		this.kdot = kdot;
	}
}
