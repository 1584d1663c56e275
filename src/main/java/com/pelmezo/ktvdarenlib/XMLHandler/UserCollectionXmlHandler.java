/*
 * Reads one collection result into a SegmentInfo object. The wrapper element creates the object.
 * The returnvalue element sets its start position and the dbid element sets its end position, and
 * any text that is not numeric falls back to 0. getResult stays null if the wrapper never appears.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.SegmentInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserCollectionXmlHandler extends DefaultHandler {

	private StringBuilder text;

	private SegmentInfo result = null;

	public SegmentInfo getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		// The buffer exists from the start, so endElement and characters always have one, even for
		// the wrapper element.
		text = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		text=null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("usercollection".equals(localName)) {
			result = new SegmentInfo();
		} else {
			if (text == null) {
				text = new StringBuilder();
			} else {
				// Only leaf start tags clear the buffer; the wrapper start tag leaves it
				// unchanged.
				text.delete(0, text.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		String val=text.toString().trim();

		if ("returnvalue".equals(localName)) {
			try {
				// " 42 " is trimmed and becomes 42; empty text or "abc" throws
				// NumberFormatException, which is caught and stored as 0.
				result.setStartPosition(Integer.valueOf(val).intValue());
			} catch (NumberFormatException e) {
				result.setStartPosition(0);
			}
		} else if ("dbid".equals(localName)) {
			try {
				result.setEndPosition(Integer.valueOf(val).intValue());
			} catch (NumberFormatException e) {
				result.setEndPosition(0);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
