/*
 * Builds a list of RecordInfo records from a user songs response: each tagGetUserSongs element
 * starts a record and its end appends the record to songList. Text inside the child elements is
 * written into the record as each chunk arrives, chosen by the currently open tag. textBuffer,
 * emptied at every start tag, lets the two string fields join their chunks.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.RecordInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSongsHandler extends DefaultHandler {
	private String currentTag = "";
	private RecordInfo curUserSongsInfo = null;
	private ArrayList<RecordInfo> songList = null;
	private int total = -1;
	private StringBuilder textBuffer = new StringBuilder();

	public ArrayList<RecordInfo> getSongList() {
		return songList;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		songList = new ArrayList<RecordInfo>();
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
		// Emptying the buffer here means SongName and MusicPath collect only their own text.
		textBuffer.setLength(0);
		if (currentTag.equals("tagGetUserSongs")) {
			curUserSongsInfo = new RecordInfo();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		if ("tagGetUserSongs".equals(localName)) {
			songList.add(curUserSongsInfo);
		}
		currentTag = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
	        throws SAXException {
		String tmp = new String(ch, start, length);
		if (currentTag.equals("SongID")) {
			curUserSongsInfo.setCode(Integer.valueOf(tmp).intValue());
		}

		if (currentTag.equals("SongName")) {
			textBuffer.append(tmp);
			// Set after each chunk from the whole buffer, so the final value holds the full name.
			curUserSongsInfo.setName(textBuffer.toString());
		}
		if (currentTag.equals("MusicPath")) {
			textBuffer.append(tmp);
			curUserSongsInfo.setDescription(textBuffer.toString());
		}
		if (currentTag.equals("SongListenedCount")) {
			// Numeric fields parse each chunk alone with Integer.valueOf, which throws
			// NumberFormatException on anything but a plain integer.
			curUserSongsInfo.setWidth(Integer.valueOf(tmp).intValue());
		}

		if (currentTag.equals("SongFlowersCount")) {
			curUserSongsInfo.setHeight(Integer.valueOf(tmp).intValue());
		}

		if (currentTag.equals("SongShitsCount")) {
			curUserSongsInfo.setBitrate(Integer.valueOf(tmp).intValue());
		}

		if (currentTag.equals("SongCommenttedCount")) {
			curUserSongsInfo.setFileSize(Integer.valueOf(tmp).intValue());
		}

		if (currentTag.equals("MusicTime")) {
			// The value is parsed as an int and then widened to long, so it must fit in int range.
			curUserSongsInfo.setTimestamp((long) Integer.valueOf(tmp).intValue());
		}

		if (currentTag.equals("MusicNo")) {
			// the number may be given as a path; only its last segment counts
			int ver = 0;
			// For "a/b/12" the substring after the final slash is parsed, giving 12. A trailing
			// slash leaves an empty string, which parseInt rejects.
			if (tmp.contains("/")) {
				ver = Integer.parseInt(tmp.substring(tmp.lastIndexOf("/") + 1,
				        tmp.length()));
			} else {
				ver = Integer.valueOf(tmp).intValue();
			}
			curUserSongsInfo.setVersion(ver);
		}
	}

}
