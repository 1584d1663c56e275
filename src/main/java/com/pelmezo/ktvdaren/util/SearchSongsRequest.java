/*
 * Builds the text request for a keyword search and passes the first index and count through
 * Command's code and value fields.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdaren.command.Command;

/**
 * Song search on the room's song server. DataLoader reads the answer as 92-byte song records and
 * numbers them from getCode(), the index of the first result asked for.
 */
public class SearchSongsRequest extends Command {
	private final String keyword;

	public SearchSongsRequest(String keyword, int firstIndex, int count) {
		super(firstIndex, count);
		this.keyword = keyword;
	}

	@Override
	public String buildCommand() {
		// Example: keyword "love", firstIndex 0 and count 20 give "Search_Songs Keyword:love
		// Index:0 Count:20" followed by two CRLF pairs.
		return String.format("Search_Songs Keyword:%s Index:%d Count:%d\r\n\r\n", keyword, code, value);
	}
}
