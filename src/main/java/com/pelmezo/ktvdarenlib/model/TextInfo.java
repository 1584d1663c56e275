package com.pelmezo.ktvdarenlib.model;

/**
 * The record of a user file kept in MyUserFile (the friends list file): the user (order), the file
 * name, its type (count), size limit, its server time (description, which is the version compared) and the
 * file's path or URL (extra).
 */
public class TextInfo {

	private int order;
	private String name;
	private int count;
	private int limit;
	private String description;
	private String extra;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

}
