/*
 * Reads three integer counts from a SAX parse into a ScoreCounts that startDocument creates fresh.
 * The element name that startElement sets and endElement clears picks which setter characters
 * calls: tagResult goes to perfect, total to good, and Prompt to miss.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.ScoreCounts;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SearchResultHandler extends DefaultHandler {
	private ScoreCounts result = null;
	private String currentElement = "";

	public ScoreCounts getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = new ScoreCounts();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String strValue = new String(ch, start, length);
		
		// Each value must arrive as a bare integer in a single characters call, because any other
		// text makes Integer.valueOf throw NumberFormatException and stops the parse.
		if (currentElement.equals("tagResult")) {
			this.result.setPerfect(Integer.valueOf(strValue).intValue());
		}
		if (currentElement.equals("total")) {
			this.result.setGood(Integer.valueOf(strValue).intValue());
		}
		if (currentElement.equals("Prompt")) {
			this.result.setMiss(Integer.valueOf(strValue).intValue());
		}
	}
}
