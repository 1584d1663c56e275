/*
 * Holds one KTV store in generically named fields, mapped as the class comment gives them. The
 * plain getters are joined by getThemePath and getBasicPath, which read author and remark. The
 * width and height are not stored apart: each call parses them again from the "width*height" text
 * in source.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.Serializable;

/**
 * A KTV store as the store lists and ads give it: its id, name, parent (sortOrder), pictures, the theme
 * picture's path (author), its size as "width*height" (source), the base path of its pictures (remark), other
 * info (url) and the row number (count).
 */
public class Product implements Serializable {

	/**
	 * Fixed at 1 so that serialized stores stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/**
	 * Holds the parent store's id, not a sort position.
	 */
	private int sortOrder;
	private String thumb;
	private String desc;
	/**
	 * Holds the theme picture's path, which getThemePath also returns.
	 */
	private String author;
	/**
	 * The theme picture's size as "width*height". It is read only by sizePart.
	 */
	private String source;
	/**
	 * The base path of the store's pictures, which getBasicPath also returns.
	 */
	private String remark;
	private String url;
	private int count;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getThemePath() {
		return author;
	}

	public String getBasicPath() {
		return remark;
	}

	/**
	 * The width of the theme picture: the number before '*' in source, 0 when there is none.
	 */
	public int parseSourceHead() {
		return sizePart(0);
	}

	/**
	 * The height of the theme picture: the number after '*' in source, 0 when there is none.
	 */
	public int parseSourceTail() {
		return sizePart(1);
	}

	/**
	 * Parses source again on every call, so the result follows the latest setSource.
	 */
	public int getThemeWidth() {
		return parseSourceHead();
	}

	public int getThemeHeight() {
		return parseSourceTail();
	}

	/**
	 * Shared by both size getters: index 0 gives the width and index 1 gives the height.
	 */
	private int sizePart(int index) {
		if (source == null) {
			return 0;
		}
		// Example: "320*240" splits to ["320","240"], giving 320 for index 0 and 240 for index 1.
		// "320" or "1*2*3" has the wrong number of parts, so both sides give 0.
		String[] parts = source.trim().split("\\*");
		if (parts.length != 2) {
			return 0;
		}
		// A bad number affects only its own side. For example, "a*240" gives 0 for the width and
		// 240 for the height.
		try {
			return Integer.parseInt(parts[index].trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
