/*
 * Reads a two-number reply into a Range: a tagGetLastOpId element creates the Range, and its
 * LastOpId and LastOpCollectionId children fill its start and end. Every other element clears the
 * shared text buffer that characters fills, and endElement parses the trimmed text.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.Range;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LastOpHandler extends DefaultHandler {

	private StringBuilder textBuffer;
	private Range lastOp = null;
	
	public Range getLastOp() {
		return lastOp;
	}
	
	@Override
	public void startDocument() throws SAXException {	
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		// Dropping the buffer means a handler reused for another document builds a fresh one at
		// its first element.
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagGetLastOpId".equals(localName)) {
			lastOp = new Range();
		} else {
			if (textBuffer == null) {
				textBuffer = new StringBuilder();
			} else {
				textBuffer.delete(0, textBuffer.length());
			}
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String data = textBuffer.toString().trim(); 
		
		if ("LastOpId".equals(localName)) {
			// Text that is not a valid integer, such as an empty element, becomes 0 instead of
			// failing the parse.
			try {
				lastOp.setStart(Integer.valueOf(data));
			} catch (NumberFormatException e) {
				lastOp.setStart(0);
			}
		} else if ("LastOpCollectionId".equals(localName)) {
			try {
				lastOp.setEnd(Integer.valueOf(data));
			} catch (NumberFormatException e) {
				lastOp.setEnd(0);
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
