/*
 * SAX handler that builds a list of FeedItem objects, one per tagChildActivity element, and a
 * total count. startDocument creates an empty list, and startElement begins a FeedItem for each
 * tagChildActivity and empties the shared text buffer for every other element. endElement converts
 * the buffer's trimmed text and stores it in the matching field of the current FeedItem. Callers
 * read getActivityList and getTotal after parsing.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class ChildActivityParser  extends DefaultHandler {
	private StringBuilder textBuffer;
	/**
	 * -1 until a Total element is read; startDocument does not reset it.
	 */
	private int total = -1;
	private List<FeedItem> activityList = null;
	private FeedItem currentActivity = null;

	public List<FeedItem> getActivityList() {
		return activityList;
	}

	public int getTotal() {
		return total;
	}
	@Override
	public void startDocument() throws SAXException {
		activityList = new ArrayList<FeedItem>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("tagChildActivity".equals(localName)) {
			currentActivity = new FeedItem();
		} else if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			// Clearing at each non-item start tag means a leaf's end tag sees only that leaf's
			// text.
			textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {
		if ("tagChildActivity".equals(localName)) {
			activityList.add(currentActivity);
		} else {
			String value = textBuffer.toString().trim();
			if ("ActivityId".equals(localName)) {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
				// that exception propagates out of the parse; JoinButton uses MiscUtils.toInt
				// instead.
				currentActivity.setId(Integer.parseInt(value));
			} else if ("ActivityTabs".equals(localName)) {
				currentActivity.setRemark(value);
			} else if ("ActivityName".equals(localName)) {
				currentActivity.setTitle(value);
			} else if ("RuleUrl".equals(localName)) {
				currentActivity.setSummary(value);
			} else if ("ActivityImage".equals(localName)) {
				currentActivity.setContent(value);
			} else if ("ActivityImageSize".equals(localName)) {
				// size is given as two numbers separated by '*'
				int osize [] = MiscUtils.splitToInts(value, "\\*");
				// When splitToInts returns null, neither field is set; otherwise osize[0] goes to
				// setViews and osize[1] goes to setLikeCount.
				if (osize != null) {
					currentActivity.setViews(osize[0]);
					currentActivity.setLikeCount(osize[1]);
				}
			} else if ("RuleImage".equals(localName)) {
				currentActivity.setAuthor(value);
			} else if ("RuleImageSize".equals(localName)) {
				// Uses the same '*' split as ActivityImageSize, with the first number going to
				// type and the second to status.
				int osize [] = MiscUtils.splitToInts(value, "\\*");
				if (osize != null) {
					currentActivity.setType(osize[0]);
					currentActivity.setStatus(osize[1]);
				}
			} else if ("BeginTime".equals(localName)) {
				currentActivity.setStartTimeText(value);
			} 
			else if ("EndTime".equals(localName)) {
				currentActivity.setEndTimeText(value);
			} 
			else if ("IsTimeDown".equals(localName)) {
				// Published is true only when the text is exactly "0"; any other value, including
				// empty text, gives false.
				currentActivity.setPublished((value.trim().equals("0")));
			} 
			else if ("ActivityDesc".equals(localName)) {
				
				currentActivity.setUrl(value);
			} 
			else if ("Total".equals(localName)) {
				// Total also uses Integer.parseInt, so an empty Total element raises
				// NumberFormatException.
				total =  Integer.parseInt(value);
			} 
			else if ("JoinButton".equals(localName)) {
	
				currentActivity.setCategory(MiscUtils.toInt(value));
			} 
			else if ("ButtonUrl".equals(localName)) {
				currentActivity.setLabel(value);
			}
			
		}
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		textBuffer.append(chars, start, length);
	}
}
