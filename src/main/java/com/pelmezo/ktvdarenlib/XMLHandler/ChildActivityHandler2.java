/*
 * Collects UserCard records, one per tagChildActivityData element, plus the Total count from a
 * child-activity XML response. The wrapper's opening tag creates the card, and each child
 * element's trimmed text is stored on it when that element closes. The wrapper's closing tag
 * appends the card and clears the current reference. Text is gathered by characters into a buffer
 * shared across elements and released at endDocument.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserCard;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChildActivityHandler2 extends DefaultHandler {

	private ArrayList<UserCard> children = null;
	private UserCard currentChild = null;
	
	/**
	 * Stays -1 if the response has no Total element.
	 */
	private int total = -1;
	
	public ChildActivityHandler2() {
	}
	
	private StringBuilder textBuffer;
	
	/**
	 * Null until startDocument runs; each parse replaces the list.
	 */
	public ArrayList<UserCard> getChildren() {
		return children;
	}
	
	public int getTotal() {
		return total;
	}
	
	@Override
	public void startDocument() throws SAXException {
		children = new ArrayList<UserCard>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagChildActivityData".equals(localName)) {
			currentChild = new UserCard();
		} else {
			if (textBuffer == null) {
				textBuffer = new StringBuilder();
			} else {
				// Clearing at each non-wrapper opening tag limits the buffer to the text of the
				// element about to close.
				textBuffer.delete(0, textBuffer.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagChildActivityData".equals(localName)) {
			children.add(currentChild);
			// Clearing the reference means a stray field after the wrapper closes cannot change a
			// card already in the list.
			currentChild = null;
		} else {
			String content = textBuffer.toString().trim();
			if ("Total".equals(localName)) {
				total = MiscUtils.toInt(content);
			} else if ("UserID".equals(localName)) {
				currentChild.setUserId(MiscUtils.toInt(content));
			} else if ("UserNick".equals(localName)) {
				currentChild.setNickName(content);
			} else if ("Point".equals(localName)) {
				currentChild.setAge(MiscUtils.toInt(content));
			} else if ("FlowerCount".equals(localName)) {
				currentChild.setLevel(MiscUtils.toInt(content));
			} else if ("ShitCount".equals(localName)) {
				currentChild.setSongs(MiscUtils.toInt(content));
			} else if ("ShareCount".equals(localName)) {
				currentChild.setFlowers(MiscUtils.toInt(content));
			} else if ("MusicRemarkCount".equals(localName)) {
				currentChild.setVisits(MiscUtils.toInt(content));
			} else if ("ContentData".equals(localName)) {
				currentChild.setSignature(content);
			} else if ("SortWay".equals(localName)) {
				currentChild.setScoreTotal(MiscUtils.toInt(content));
			} else if ("HeadPicPath100".equals(localName)) {
				// HeadPicPath100 goes to the photo and HeadPicPath200 to the big photo, each
				// parsed by ImageSource.
				currentChild.setPhoto(ImageSource.parse(content));
			} else if ("HeadPicPath200".equals(localName)) {
				currentChild.setBigPhoto(ImageSource.parse(content));
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks are appended because SAX can split one element's text across several calls.
		textBuffer.append(ch, start, length);
	}
}
