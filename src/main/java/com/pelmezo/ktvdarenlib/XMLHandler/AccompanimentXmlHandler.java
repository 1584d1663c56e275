/*
 * Turns an accompaniment-list XML response into a list of AccompanyTrack objects and a total count
 * while a SAX parser streams the document. startElement opens the result list on the list wrapper
 * and starts a new track on each track element; for any other element it only creates the shared
 * text buffer if it does not exist yet. characters fills that buffer. endElement reads and clears
 * the buffer, maps the text onto the current track by element name, and appends the track when its
 * element closes. startDocument resets the results so one instance can parse successive documents,
 * and getAccompaniments and getTotal are read after parsing.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AccompanyTrack;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.apache.commons.lang3.StringEscapeUtils;

public class AccompanimentXmlHandler extends DefaultHandler {

	private StringBuilder text;

	private ArrayList<AccompanyTrack> accompaniments;
	/**
	 * Stays -1 unless a BzMusicTotal element closes.
	 */
	private int total=-1;
	
	private AccompanyTrack current=null;
	private boolean ended;
	private boolean started;

	public ArrayList<AccompanyTrack> getAccompaniments() {
		return accompaniments;
	}
	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		accompaniments=null;
		total=-1;
		current=null;
		text = null;
		// Only startDocument sets started and only endDocument sets ended, so a caller can tell a
		// parse that began but never finished.
		started=true;
	}

	@Override
	public void endDocument() throws SAXException {
		ended=true;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("tagAccompannysOrSingerOrClass".equals(localName)) {
			accompaniments = new ArrayList<>();
		} else if ("tagAccompannys".equals(localName)) {
			current = new AccompanyTrack();
		} else if (text == null) {
			text = new StringBuilder();
		} 
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("tagAccompannysOrSingerOrClass".equals(localName)) {
			// A fresh buffer here lets character data and end tags after the list closes be
			// handled normally.
			text = new StringBuilder();
		} else if ("tagAccompannys".equals(localName)) {
			// A track closing with no list wrapper before it still gets a list, so tracks are not
			// lost.
			if (accompaniments == null) {
				accompaniments = new ArrayList<>();
			}
			accompaniments.add(current);
			current = null;
		} else {
			String val = text.toString().trim();
			// startElement never clears the buffer, so clearing it right after each read keeps one
			// leaf's text out of the next leaf's value.
			text.delete(0, text.length());
			if ("BzMusicTotal".equals(localName)) {
				total = MiscUtils.toInt(val);
			} else if ("SingerId".equals(localName)) {
				current.setSingerId(MiscUtils.toInt(val));
			} else if ("BzSongID".equals(localName)) {
				current.setBzId(MiscUtils.toInt(val));
			} else if ("BzSongName".equals(localName)) {
				if (val != null) {
					// unescapeHtml4 turns HTML entities in the caption, such as "&amp;", into
					// plain characters.
					val = StringEscapeUtils.unescapeHtml4(val);
				}
				current.setCaption(val);
			} else if ("SingerName1".equals(localName)) {
				if (val != null) {
					// lastIndexOf cuts at the final "==", so "A==B==C" becomes "A==B". An index of
					// 0, a value that starts with "==", leaves the text unchanged.
					int separatorIndex = val.lastIndexOf("==");
					if (separatorIndex > 0) {
						val = val.substring(0, separatorIndex);
					}
				}
				current.setSingerName(val);
			} else if ("BzSongPath".equals(localName)) {
				current.setPath(val);
			} else if ("BzZTrack".equals(localName)) {
				current.setZTrack(MiscUtils.toInt(val));
			} else if ("BzYTrack".equals(localName)) {
				current.setYTrack(MiscUtils.toInt(val));
			} else if ("AddUserID".equals(localName)) {
				current.setFlags(MiscUtils.toInt(val));
			} else if ("BzAddUser".equals(localName)) {
				current.setAddUser(val);
			} else if ("lyricversion".equals(localName)) {
				current.parseLyricTags(val);
			} else if ("bzversion".equals(localName)) {
				current.setVersion(MiscUtils.toInt(val));
			} else if ("SingerHeader".equals(localName)) {
				current.setResource(ImageSource.parse(val));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
	public boolean isEnded() {
		return ended;
	}
	public boolean isStarted() {
		return started;
	}
}
