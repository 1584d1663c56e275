/*
 * Holds a category id and name; the id defaults to 0 and the name to null until set.
 */
package com.pelmezo.ktvdarenlib.model;

public class CategoryItem {
	private int categoryId;
	private String categoryName;
	
	public CategoryItem() {
	}
	
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId( int id ) {
		this.categoryId = id;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName( String name ) {
		this.categoryName = name;
	}
	
}
