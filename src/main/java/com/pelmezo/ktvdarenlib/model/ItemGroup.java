/*
 * A named list of Track entries. Items are added one at a time, and reads never throw for a bad
 * index.
 */
package com.pelmezo.ktvdarenlib.model;


import java.util.ArrayList;

/**
 * A named group of categories (Track) in a GroupedItems list.
 */
public class ItemGroup {

	/**
	 * Final and created up front, so addItem never meets null. Entries keep insertion order, and
	 * duplicates are kept.
	 */
	private final ArrayList<Track> items = new ArrayList<Track>();

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addItem(Track item) {
		items.add(item);
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public Track getItem(int index) {
		return (index >= 0 && index < items.size()) ? items.get(index) : null;
	}

	public int size() {
		return items.size();
	}

}
