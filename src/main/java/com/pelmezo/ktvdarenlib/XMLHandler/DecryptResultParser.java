/*
 * SAX handler that extracts the trimmed text of a decrypt element from an XML response. Text is
 * collected only after a decrypt element opens, and getDecryptedText returns null if no decrypt
 * element was seen.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class DecryptResultParser extends DefaultHandler {
	private StringBuilder textBuffer;
	private String decryptedText;

	
	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("decrypt".equals(localName)) {
			// Text that appears before the first decrypt element is ignored, because characters
			// checks the buffer for null.
			textBuffer = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("decrypt".equals(localName) && textBuffer != null) {
			// If several decrypt elements close, the last one wins.
			decryptedText = textBuffer.toString().trim();
		} 
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		if (textBuffer != null) {
			textBuffer.append(chars, start, length);
		}
	}

	public String getDecryptedText() {
		return decryptedText;
	}
}
