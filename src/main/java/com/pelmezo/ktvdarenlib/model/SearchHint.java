/*
 * Search hint record with an id, display text and an int type. Each has a plain setter and getter,
 * with defaults of 0 or null.
 */
package com.pelmezo.ktvdarenlib.model;

public class SearchHint {
	private int hintId;
	private String hintText;
	private int hintType;
	
	public SearchHint() {
		
	}
	
	public void setHintId(int id) {
		this.hintId = id;
	}
	public int getHintId() {
		return this.hintId;
	}
	
	public void setHintText( String text ) {
		this.hintText = text;
	}
	public String getHintText() {
		return hintText;
	}
	
	public void setHintType( int t ) {
		this.hintType = t;
	}
	public int getHintType() {
		return hintType;
	}
}
