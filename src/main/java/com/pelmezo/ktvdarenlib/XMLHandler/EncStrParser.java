/*
 * SAX handler that reads a result code from a res element and an encrypted string from an encstr
 * element. Each start tag replaces the buffer and each end tag reads the trimmed text.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class EncStrParser extends DefaultHandler {
	private StringBuilder textBuffer;
	
	private int resultCode = -1;
	
	private String encryptedString;
	
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {

		// A new buffer for each start tag keeps each element's text separate.
		textBuffer = new StringBuilder();

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		String value = textBuffer.toString().trim();
		if ("res".equals(localName)) {
			resultCode = MiscUtils.toInt(value);
		} else if ("encstr".equals(localName)) {
			// An empty encstr is stored as null, so an empty string is never returned.
			encryptedString = "".equals(value) ? null : value;
		} 
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		textBuffer.append(chars, start, length);
	}

	// the string is only returned when the result code is 1
	public String getEncryptedString() {
		// This check is made when the getter is called, so the order of res and encstr in the
		// document does not matter.
		if(resultCode == 1){
			return encryptedString;
		}
		return null;
	}	
}
