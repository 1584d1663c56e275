package com.pelmezo.ktvdarenlib.model;

import java.util.List;

/**
 * A play order over a list of media items: pageNo is the current position, and getCurrentItem,
 * called when a track ends, moves it the way the subclass plays and returns the item to play next.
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
	
	public abstract MediaItem getCurrentItem();
}
