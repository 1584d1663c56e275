/*
 * Builds a list of SearchParams records from a user music response. Each tagUserMusicInfo element
 * starts a record and its end appends the record to the list. Text inside the known child elements
 * is written into the record's fields as it arrives, chosen by the tag currently open.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.model.SearchParams;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserMusicInfoHandler extends DefaultHandler {
	private String currentTag = "";
	private SearchParams curUserMusicInfo = null;
	private ArrayList<SearchParams> musicInfoList = null;

	public ArrayList<SearchParams> getMusicInfoList() {
		return musicInfoList;
	}

	@Override
	public void startDocument() throws SAXException {
		musicInfoList = new ArrayList<SearchParams>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes)

			throws SAXException {
		currentTag = localName;
		if (currentTag.equals("tagUserMusicInfo")) {
			curUserMusicInfo = new SearchParams();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagUserMusicInfo".equals(localName)) {
			musicInfoList.add(curUserMusicInfo);
		}
		// Resetting the tag stops whitespace between elements from landing in the last field.
		currentTag = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String tmp = new String(ch, start, length);
		// Trimming each chunk lets the numeric fields parse despite surrounding whitespace.
		tmp = tmp.trim();
		if (currentTag.equals("ListenCount")) {
			curUserMusicInfo.sort = Integer.valueOf(tmp);
		} else if (currentTag.equals("FlowerCount")) {
			curUserMusicInfo.endIndex = Integer.valueOf(tmp);
		} else if (currentTag.equals("MusicMessage")) {
		    String lyric = curUserMusicInfo.keyword;
		    if (lyric == null) {
		        lyric = "";
		    }
			// Chunks of the message are joined onto what the record already holds, with null
			// treated as empty.
			curUserMusicInfo.keyword = lyric + tmp;
			// Unescaping twice resolves doubly encoded entities: "&amp;lt;" becomes "&lt;" and
			// then "<". The double unescape runs over the whole joined text after every chunk.
			curUserMusicInfo.keyword = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(curUserMusicInfo.keyword));
		} else if (currentTag.equals("IsAttention")) {
			curUserMusicInfo.pageNo = Integer.valueOf(tmp);
		} else if (currentTag.equals("UserStatus")) {
			curUserMusicInfo.pageSize = Integer.valueOf(tmp);
		} else if (currentTag.equals("IsBlackList")) {
			curUserMusicInfo.startIndex = Integer.valueOf(tmp).intValue();
		} else if (currentTag.equals("IsJoin")) {
			// Ascending is true only for the text "1"; any other value, including "true", gives
			// false.
			curUserMusicInfo.setAscending("1".equals(tmp.trim()));
		} else if (currentTag.equals("BzPath")) {
			curUserMusicInfo.setFilter(tmp);
		} else if (currentTag.equals("lyricversion")) {
			int[] result = new int[1];
			int[] callerResult = new int[1];
			// The two arrays receive the call's results; only the first value of result is kept,
			// as the limit.
			AccompanyTrack.parseFirstLyricTag(tmp, result, callerResult);
			curUserMusicInfo.setLimit(result[0]);
		}
	}

}
