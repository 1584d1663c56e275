/*
 * SAX handler that collects UserProfile3 entries from ChorusMusicByChorusid elements into an
 * ArrayList and records a total count. Every opening tag empties the shared text buffer, creating
 * it on first use, and each ChorusMusicByChorusid start also creates a new UserProfile3. Each
 * closing leaf tag converts its trimmed text and passes it to a setter on the current entry. The
 * entry is appended when its ChorusMusicByChorusid element closes, and getChorusMusicList and
 * getTotal expose the results.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserProfile3;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class ChorusMusicParser extends DefaultHandler {
	private StringBuilder textBuffer;
	/**
	 * Set only by a lowercase total element; otherwise it stays -1.
	 */
	private int total = -1;
	private UserProfile3 currentChorus = null;
	
	private ArrayList<UserProfile3> musicList = null;

	public ArrayList<UserProfile3> getChorusMusicList() {
		return musicList;
	}

	public int getTotal() {
		return total;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// Creates a fresh list for each document; total is not reset here.
		musicList = new ArrayList<UserProfile3>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		// This is a separate if rather than an else branch, so the buffer is also emptied when an
		// item element opens.
		if ("ChorusMusicByChorusid".equals(localName)) {
			currentChorus = new UserProfile3();
		}
	
		if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			// Clearing on each start tag means a leaf's end tag reads only its own text; for
			// example, <UserID>7</UserID> yields "7".
			textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {
		if ("ChorusMusicByChorusid".equals(localName)) {
			// currentChorus is left set after it is added; the next item's start tag replaces it.
			musicList.add(currentChorus);
		} else {
			// The buffer is not emptied here, so a container that closes after its last field
			// still sees that field's text, but only the names in the chain below act on it.
			String value = textBuffer.toString().trim();
			// The match is case-sensitive, so only a lowercase "total" tag sets the count.
			if ("total".equals(localName)) {
				total = MiscUtils.toInt(value);
			} else if ("UserID".equals(localName)) {
				// Numeric fields use MiscUtils.toInt, image paths use ImageSource.parse, and text
				// fields keep the trimmed string.
				currentChorus.setUserId(MiscUtils.toInt(value));
			} else if ("UserNick".equals(localName)) {
				currentChorus.setNick(value);
			} else if ("HeadPicPath100".equals(localName)) {
				currentChorus.setAvatar(ImageSource.parse(value));
			} else if ("HeadPicPath200".equals(localName)) {
				currentChorus.setBigPhoto(ImageSource.parse(value));
			} else if ("MusicId".equals(localName)) {
				currentChorus.setGender(MiscUtils.toInt(value));
			} else if ("MusicName".equals(localName)) {
				currentChorus.setLocation(value);
			} else if ("MusicBasicPath".equals(localName)) {
				currentChorus.setSmallPhoto(ImageSource.parse(value));
			} else if ("MusicSize".equals(localName)) {
				currentChorus.setRank(MiscUtils.toInt(value));
			} else if ("FlowerCount".equals(localName)) {
				currentChorus.setFansCount(MiscUtils.toInt(value));
			} else if ("ListenCount".equals(localName)) {
				currentChorus.setFollowCount(MiscUtils.toInt(value));
			} else if ("MusicTime".equals(localName)) {
				currentChorus.setSongCount(MiscUtils.toInt(value));
			} else if ("MusicMessage".equals(localName)) {
				currentChorus.setSignature(value);

			} else if ("UpLoadDate".equals(localName)) {
				currentChorus.setHobby(value);
			} else if ("ChorusID".equals(localName)) {
				currentChorus.setAge(MiscUtils.toInt(value));

			} else if ("ChorusUserID".equals(localName)) {
				currentChorus.setOwnerId(MiscUtils.toInt(value));
			} else if ("ChorusNick".equals(localName)) {
				currentChorus.setBio(value);
			} else if ("StartChorusUserHead100".equals(localName)) {
				currentChorus.setPhoto(ImageSource.parse(value));
			} else if ("StartChorusUserHead200".equals(localName)) {
				currentChorus.setCoverPhoto(ImageSource.parse(value));
			} else if ("IsChorus".equals(localName)) {
				currentChorus.setOnline(MiscUtils.toBoolean(value));
			} else if ("IsHide".equals(localName)) {
				currentChorus.setScore(MiscUtils.toInt(value));
			}			
		}

	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// Appends every chunk, because SAX may deliver one value in several calls.
		textBuffer.append(chars, start, length);
	}
}
