/*
 * Reads a single usercollection result from a SAX parse into one UserCollectionInfo. The
 * usercollection opening tag creates the object and a fresh text buffer. Each numeric child
 * element is converted with Integer.valueOf when it closes, falling back to 0 when the text is not
 * a valid integer. Call getCollection after parsing.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.UserCollectionInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserCollectionHandler extends DefaultHandler {

	/**
	 * Stays null if no usercollection element was seen; a later usercollection element replaces
	 * it.
	 */
	private UserCollectionInfo collection = null;
	
	private StringBuilder textBuffer;
	
	public UserCollectionHandler() {
	}
	
	public UserCollectionInfo getCollection() {
		return collection;
	}
	
	/**
	 * Nothing is reset here, so a reused handler keeps the previous collection until a new
	 * usercollection element replaces it.
	 */
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("usercollection".equals(localName)) {
			collection = new UserCollectionInfo();
			// The wrapper gets a new buffer, while every other element clears the shared one.
			textBuffer = new StringBuilder();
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
			// Every closing tag reads the buffer, including usercollection itself, whose text is
			// unused. The field branches rely on a usercollection element having opened first.
			String content = textBuffer.toString().trim();
			if ("result".equals(localName)) {
				// Example: " 12 " trims to "12" and stores 12, while "" or "abc" throws
				// NumberFormatException and stores 0, so a missing or malformed value cannot be
				// told apart from a real 0.
				try {
					collection.setResult(Integer.valueOf(content));
				} catch (NumberFormatException e) {
					collection.setResult(0);
				}
			} else if ("collectionid".equals(localName)) {
				try {
					collection.setCollectionId(Integer.valueOf(content));
				} catch (NumberFormatException e) {
					collection.setCollectionId(0);
				}
			} else if ("opid".equals(localName)) {
				try {
					collection.setOpId(Integer.valueOf(content));
				} catch (NumberFormatException e) {
					collection.setOpId(0);
				}
			} else if ("diffcount".equals(localName)) {
				try {
					collection.setDiffCount(Integer.valueOf(content));
				} catch (NumberFormatException e) {
					collection.setDiffCount(0);
				}
			} else if ("lastdbdiffcount".equals(localName)) {
				try {
					collection.setLastDbDiffCount(Integer.valueOf(content));
				} catch (NumberFormatException e) {
					collection.setLastDbDiffCount(0);
				}
			} else if ("dbid".equals(localName)) {
				try {
					collection.setDbId(Integer.valueOf(content));
				} catch (NumberFormatException e) {
					collection.setDbId(0);
				}
			} 
			
			
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Appends each chunk, so an element's text may arrive over several calls.
		textBuffer.append(ch, start, length);
	}

}
