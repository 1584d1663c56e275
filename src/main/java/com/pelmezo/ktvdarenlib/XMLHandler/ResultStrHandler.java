/*
 * Extracts a CodeName from a result document: the number inside tagResult becomes the code, and
 * the text inside tagResultStr becomes the name.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.CodeName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResultStrHandler extends DefaultHandler {

	private String currentTag = "";
	private CodeName result = null;
	/**
	 * Collects the name across text chunks; it is emptied at each tagResultStr start.
	 */
	private StringBuilder resultStr = new StringBuilder();

	public CodeName getResult() {
		return result;
	}

	@Override
	public void startDocument() throws SAXException {
		result = new CodeName();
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
		if (currentTag.equals("tagResultStr")) {
			resultStr.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	        throws SAXException {
		// Clearing the tag keeps whitespace between elements from reaching either branch.
		currentTag = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
	        throws SAXException {
		// Text split across several calls is not joined for the code: it may be parsed from only
		// part of it.
		String tmp = new String(ch, start, length);

		if (currentTag.equals("tagResult")) {
			// Integer.valueOf throws NumberFormatException on anything but a plain integer,
			// including surrounding whitespace, and that exception ends the parse.
			result.setCode(Integer.valueOf(tmp).intValue());
		}
		if (currentTag.equals("tagResultStr")) {
			resultStr.append(tmp);
			// The name is rebuilt from the whole buffer after every chunk, so when the element
			// ends it holds the full text.
			result.setName(resultStr.toString());
		}
	}

}
