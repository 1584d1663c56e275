/*
 * A serializable pair of an integer code and its text, filled through setters; the fields stay 0
 * and null until they are set.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.Serializable;

/**
 * A result code with its text: what the server's result replies carry (tagResult, tagResultStr).
 */
public class CodeName implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String name;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
