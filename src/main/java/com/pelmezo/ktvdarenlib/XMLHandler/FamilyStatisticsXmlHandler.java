/*
 * A SAX handler that gathers element text and, at each closing tag it recognises, stores the
 * trimmed text in one FamilyStatistics, some fields as numbers through MiscUtils.toInt.
 * startDocument resets the state, startElement and characters build the text, endElement picks the
 * setter by local name, and getResult is read once parsing ends.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.family.FamilyStatistics;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a family's figures into one FamilyStatistics. The tags are the keys of the family list's
 * JSON reply, and each goes to the same setter as there (FamilyListResponse), so both replies fill
 * the model alike.
 */
public class FamilyStatisticsXmlHandler extends DefaultHandler {

	private FamilyStatistics result;
	/**
	 * characters may deliver one element's text in several chunks, so they are appended here until
	 * the closing tag.
	 */
	private StringBuilder text;

	public FamilyStatistics getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = null;
		text = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Clearing at each opening tag drops any text that came before a child element.
		text.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String value = text.toString().trim();
		// Emptied after use, so a parent's closing tag sees only the text after its last child,
		// not the child's value.
		text.setLength(0);
		// Tags are compared by localName and case-sensitively; an unknown tag leaves the result
		// untouched.
		if ("uptime".equals(localName)) {
			stats().setSign(value);
		} else if ("title".equals(localName)) {
			stats().setName(value);
		} else if ("intro".equals(localName)) {
			stats().setCoverUrl(value);
		} else if ("_uptime".equals(localName)) {
			stats().setMemberTotal(MiscUtils.toInt(value));
		} else if ("creatime".equals(localName)) {
			stats().setSummary(value);
		} else if ("_creatime".equals(localName)) {
			stats().setNewToday(MiscUtils.toInt(value));
		} else if ("gid".equals(localName)) {
			stats().setActiveCount(MiscUtils.toInt(value));
		} else if ("createrstatus".equals(localName)) {
			stats().setPendingCount(MiscUtils.toInt(value));
		} else if ("creater".equals(localName)) {
			stats().setOnlineCount(MiscUtils.toInt(value));
		} else if ("type".equals(localName)) {
			stats().setTopicCount(MiscUtils.toInt(value));
		} else if ("id".equals(localName)) {
			stats().setReplyCount(MiscUtils.toInt(value));
		} else if ("usercount".equals(localName)) {
			stats().setScore(MiscUtils.toInt(value));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	/**
	 * The result is made at the first field, so a reply without any stays null.
	 */
	private FamilyStatistics stats() {
		if (result == null) {
			result = new FamilyStatistics();
		}
		return result;
	}
}
