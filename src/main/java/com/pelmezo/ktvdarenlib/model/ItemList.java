package com.pelmezo.ktvdarenlib.model;

import java.util.List;

/**
 * Page of media items; subclasses supply createItem for new elements.
 */
public abstract class ItemList {
	private List<MediaItem> items;
	private int pageNo;
	
	/**
	 * Keeps the passed list itself, so later changes by the caller appear here.
	 */
	public ItemList( List<MediaItem> items, int pageNo ) {
		this.items = items;
		this.pageNo = pageNo;
	}
	
	public List<MediaItem> getItems() {
		return items;
	}
	public int getPageNo() {
		return pageNo;
	}
	public void setPageNo( int pageNo ) {
		this.pageNo = pageNo;
	}
	
	public abstract MediaItem createItem();
}
