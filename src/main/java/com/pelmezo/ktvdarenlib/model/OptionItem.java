/*
 * Mutable option entry holding a type code, a title and a sort value. The three-argument
 * constructor sets all of them at once, while the empty one leaves zeros and a null title for the
 * setters to fill.
 */
package com.pelmezo.ktvdarenlib.model;

public class OptionItem {
	
	
	private int type;
	private String title;
	private int sort;
	

	public OptionItem() {	}

	
	public OptionItem(int type, String title, int sort) {
		
		this.type = type;
		this.title = title;
		this.sort = sort;
	}


	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
