/*
 * Song details filled by a handler, partly through public fields and partly through setters.
 * Because the counts are public, any code can write them directly without a setter running.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A song's details as UserMusicInfoHandler reads them. The handler fills public fields and a few
 * properties under names that do not follow the tags (keyword is the lyric text, filter the lyric path,
 * limit the lyric format, sort, pageNo, startIndex, endIndex and pageSize the counts and states).
 */
public class SearchParams {

	public String keyword;
	public int sort;
	public int pageNo;
	public int pageSize;
	public int startIndex;
	public int endIndex;

	/**
	 * filter and limit hold the lyric path and the lyric format behind accessors, while the lyric
	 * text is in keyword and the counts and states are in the public ints above.
	 */
	private String filter;
	private int limit;
	private boolean ascending;

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

}
