/*
 * Mutable pair of an int code and a string label, with plain accessors and no validation.
 */
package com.pelmezo.ktvdarenlib.model;

public class CodeLabel {
	
	private int code;
	private String label;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	

}
