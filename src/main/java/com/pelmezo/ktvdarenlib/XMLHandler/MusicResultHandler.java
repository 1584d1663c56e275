/*
 * Reads one RangeInfo from a result document: text directly inside tagResult becomes its min
 * value, and text inside MusicID becomes its max value.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.RangeInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MusicResultHandler extends DefaultHandler {

	private RangeInfo result;
	private String currentTag;

	public RangeInfo getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = new RangeInfo();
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
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		// Clearing the tag means whitespace between elements matches neither field.
		currentTag = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
	        throws SAXException {
		if (currentTag != null) {
			String tmp = new String(ch, start, length);
			// Each text chunk is parsed on its own. Any failure, including text with surrounding
			// whitespace, sets the min value to 1, whichever of the two tags was open.
			try {
				if ("tagResult".equals(currentTag)) {
					result.setMinValue(Integer.parseInt(tmp));
				} else if ("MusicID".equals(currentTag)) {
					result.setMaxValue(Integer.parseInt(tmp));
				}
			} catch (Exception e) {
				result.setMinValue(1);
			}
		}
	}

}
