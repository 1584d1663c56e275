/*
 * Mutable single-string holder; the text stays null until setText is called.
 */
package com.pelmezo.ktvdarenlib.model;

public class TextHolder {
	
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
	
}
