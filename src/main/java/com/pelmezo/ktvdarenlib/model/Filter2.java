/*
 * Holds the live streaming settings in generically named fields, as the class comment maps them.
 * splitToList turns a comma-separated text into the trimmed, non-empty list form that blockedWords
 * holds. The object has only a default constructor, so blockedWords stays null until
 * setBlockedWords is called.
 */
package com.pelmezo.ktvdarenlib.model;


import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the live streaming service: the down link (title), the up link (name), whether the
 * stream is verified (enabled), how rooms are used (count) and the ids of the rooms served (blockedWords).
 */
public class Filter2 {

	/**
	 * The non-empty, trimmed parts of a comma-separated list ("12, 15,,20" gives [12, 15, 20]); an empty list
	 * for null.
	 */
	public static List<String> splitToList(String text) {
		List<String> list = new ArrayList<String>();
		if (text != null) {
			// String.split keeps empty parts between commas but drops trailing ones. A part such
			// as " " survives the split, so the trim and the length check below are what remove
			// it.
			for (String part : text.split(",")) {
				part = part.trim();
				if (part.length() > 0) {
					list.add(part);
				}
			}
		}
		return list;
	}

	private String title;
	private String name;
	private boolean enabled;
	private int count;
	/**
	 * The ids of the rooms served, one per entry. It is null until set, not an empty list.
	 */
	private List<String> blockedWords;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<String> getBlockedWords() {
		return blockedWords;
	}

	public void setBlockedWords(List<String> blockedWords) {
		this.blockedWords = blockedWords;
	}

}
