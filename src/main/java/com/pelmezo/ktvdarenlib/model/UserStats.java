/*
 * Mutable pair of a count and a label with plain accessors; the label stays null until set.
 */
package com.pelmezo.ktvdarenlib.model;

public class UserStats{
	
	private int count;
	private String label;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}
