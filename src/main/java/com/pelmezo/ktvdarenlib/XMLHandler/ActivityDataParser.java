/*
 * SAX handler that turns an activity-data XML response into a list of UserProfile records and a
 * total count. startDocument resets all state, a tagGetActivityData element creates the result
 * list, and each tagChildActivityData element starts a new UserProfile that is appended when it
 * closes. Every other closing element has its trimmed text routed to one UserProfile setter or to
 * total. A single StringBuilder collects character data and is emptied after each field is read.
 * Callers read getActivityList and getTotal once parsing has finished.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserProfile;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class ActivityDataParser extends DefaultHandler {
	private StringBuilder textBuffer;
	/**
	 * -1 until a Total element is parsed; startDocument resets it, so a reused handler does not
	 * report a previous document's count.
	 */
	private int total = -1;
	private UserProfile currentActivity = null;
	/**
	 * Null until tagGetActivityData opens or a child closes; getActivityList returns it as it is,
	 * so a document with neither leaves it null.
	 */
	private List<UserProfile> activityList = null;

	public List<UserProfile> getActivityList() {
		return activityList;
	}

	public int getTotal() {
		return total;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// Resetting every field here lets one handler instance be used for several parse calls in
		// turn.
		activityList = null;
		total = -1;				
		currentActivity = null;
		textBuffer = null;

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("tagGetActivityData".equals(localName)) {
			// Each opening of the outer element replaces the list, dropping any children collected
			// before it.
			activityList =  new ArrayList<UserProfile>();
			// The buffer is created on the first element and then reused for the rest of the
			// document.
			if (textBuffer == null) textBuffer = new StringBuilder();
		} else if ("tagChildActivityData".equals(localName)) {
			currentActivity = new UserProfile();
		} else if (textBuffer == null) {
			textBuffer = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {

		if ("tagGetActivityData".equals(localName)) {
			// Text after the outer element closes is collected into a cleared buffer.
			if (textBuffer != null) textBuffer.setLength(0);
		} else if ("tagChildActivityData".equals(localName)) {
			// Creates the list when a child closes without the outer element having opened, so the
			// child is still kept.
			if (activityList == null) activityList =  new ArrayList<UserProfile>();
			activityList.add(currentActivity);
			currentActivity = null;
		} else {			
			// Leaf text is trimmed, so surrounding whitespace is dropped; for example "\n  42 "
			// becomes "42".
			String value = textBuffer.toString().trim();
			
			// startElement never clears the buffer, so without this delete the next field's value
			// would begin with this field's text.
			textBuffer.delete(0, textBuffer.length());
			if ("IsJoin".equals(localName)) {
				// Numbers and flags go through MiscUtils.toInt and MiscUtils.toBoolean, image
				// paths go through ImageSource.parse, and text fields keep the trimmed string.
				currentActivity.setVip(MiscUtils.toBoolean(value));
			} else if ("MusicId".equals(localName)) {
				currentActivity.setAge(MiscUtils.toInt(value));
			} else if ("MusicName".equals(localName)) {
				currentActivity.setNickname(value);
			} else if ("UserID".equals(localName)) {
				currentActivity.setUserId(MiscUtils.toInt(value));
			} else if ("UserNick".equals(localName)) {
				currentActivity.setSignature(value);
			} else if ("HeadPicPath100".equals(localName)) {
				currentActivity.setPhoto(ImageSource.parse(value));
			} else if ("HeadPicPath200".equals(localName)) {
				currentActivity.setAvatar(ImageSource.parse(value));
			} else if ("ThemePicPath100".equals(localName)) {
				currentActivity.setBackground(ImageSource.parse(value));
			} else if ("ThemePicPath200".equals(localName)) {
				currentActivity.setBigAvatar(ImageSource.parse(value));
			} else if ("ThemePicPath".equals(localName)) {
				currentActivity.setCard(ImageSource.parse(value));
			} else if ("MusicBasicPath".equals(localName)) {
				currentActivity.setBadge(ImageSource.parse(value));
			} else if ("FlowerCount".equals(localName)) {
				currentActivity.setFans(MiscUtils.toInt(value));
			} else if ("ShitCount".equals(localName)) {
				currentActivity.setFollows(MiscUtils.toInt(value));
			} else if ("ListenCount".equals(localName)) {
				currentActivity.setRank(MiscUtils.toInt(value));
			} else if ("RemarkCount".equals(localName)) {
				currentActivity.setVisits(MiscUtils.toInt(value));
			} else if ("MusicSize".equals(localName)) {
				currentActivity.setCoins(MiscUtils.toInt(value));
			} else if ("MusicMessage".equals(localName)) {
				
				currentActivity.setCity(value);
			} else if ("Total".equals(localName)) {				
				// Total is the only field stored on the handler rather than on the current
				// profile.
				total = MiscUtils.toInt(value);
			} else if ("SortWay".equals(localName)) {
				currentActivity.setExp(MiscUtils.toInt(value));
			} else if ("MusicTime".equals(localName)) {				
				currentActivity.setPoints(MiscUtils.toInt(value));
			} else if ("ChorusID".equals(localName)) {				
				currentActivity.setSongCount(MiscUtils.toInt(value));
			} else if ("ChorusUserID".equals(localName)) {
				currentActivity.setSings(MiscUtils.toInt(value));
			} else if ("ChorusNick".equals(localName)) {				
				currentActivity.setLocation(value);
			} 
			else if ("StartChorusUserHead100".equals(localName)) {				
				currentActivity.setWallpaper(ImageSource.parse(value));
			} 
			else if ("StartChorusUserHead200".equals(localName)) {				
				currentActivity.setOrnament(ImageSource.parse(value));
			} 
			else if ("IsChorus".equals(localName)) {				
				currentActivity.setOnline(MiscUtils.toBoolean(value));
			} 
			
			
		}
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		// Appends every chunk, because SAX may split one text node across several calls.
		textBuffer.append(chars, start, length);
	}
}
