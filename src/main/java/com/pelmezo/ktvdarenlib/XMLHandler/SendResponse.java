/*
 * Pulls a status code and a group id out of a send reply. Every start tag resets the shared buffer
 * that characters fills, and endElement stores the trimmed text when a status or gid element
 * closes.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.util.MiscUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SendResponse extends DefaultHandler {

	/**
	 * Stays -1, and groupId stays null, if the reply lacks those elements.
	 */
	private int status = -1;
	private String groupId;
	private String currentTag = "";	
	private StringBuilder textBuffer;
	
	public int getStatus() {
		return status;
	}
	
	public String getGroupId() {
		return groupId;
	}
	  
	@Override
	public void startDocument() throws SAXException {
		
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {
		currentTag = localName;		
		if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer = textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// currentTag is set from the closing element, so the checks below test the element that
		// just ended.
		currentTag = localName;
		String data = textBuffer.toString().trim();
			
		if (currentTag.equals("status")) {
			status = MiscUtils.toInt(data);
		} else if (currentTag.equals("gid")) {
			groupId = data;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
