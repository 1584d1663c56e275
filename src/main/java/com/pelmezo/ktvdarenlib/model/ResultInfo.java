/*
 * Recommendation class kept in generic fields and read back through aliases: getClassId reads
 * code, getTitle reads text, getType reads count, getDisplayStyle reads total, and both getItems
 * and getData read payload. Because one list field carries either users or songs, a reader checks
 * getType before casting the list's elements.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;
import java.util.List;

/**
 * A class of the recommendation page (tagRecommendTopClass): its id (code), name (text), picture
 * (status) and picture size (pageSize by pageIndex), its display style (total, ShowType), the error text
 * (extra), the kind of its items (count: 0 for users as CategoryInfo, 1 for songs as VideoInfo2) and
 * the items themselves (payload).
 */
public class ResultInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String text;
	private ImageSource status;
	private int pageSize;
	private int pageIndex;
	/**
	 * total holds the display style, not a count; getDisplayStyle is the only getter that reads
	 * it.
	 */
	private int total;
	private String extra;
	private int count;
	/**
	 * The list is typed with a wildcard, so nothing here checks its element type. The count value
	 * (0 or 1) tells a reader whether to cast the elements to CategoryInfo or to VideoInfo2, and a
	 * wrong cast fails only when an element is used.
	 */
	private List<?> payload;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setStatus(ImageSource status) {
		this.status = status;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<?> getPayload() {
		return payload;
	}

	public void setPayload(List<?> payload) {
		this.payload = payload;
	}

	public int getClassId() {
		return code;
	}

	public String getTitle() {
		return text;
	}

	public int getType() {
		return count;
	}

	public int getDisplayStyle() {
		return total;
	}

	public List<?> getItems() {
		return payload;
	}

	/**
	 * getData and getItems return the same list object, so a change made through one is seen
	 * through the other.
	 */
	public List<?> getData() {
		return payload;
	}

}
