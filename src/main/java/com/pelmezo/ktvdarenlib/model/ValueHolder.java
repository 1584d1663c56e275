/*
 * Holds one String, which is null until setValue runs. Nothing here parses it, so its format is up
 * to the caller.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * One stored text value (the time the badges were last saved).
 */
public class ValueHolder {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
