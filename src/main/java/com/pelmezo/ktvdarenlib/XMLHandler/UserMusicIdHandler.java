/*
 * Picks the text of a usermusicid element out of a SAX parse. startElement records the name of the
 * open element and endElement clears it. characters stores the text only while that name is
 * usermusicid, and each call overwrites the stored value rather than appending to it.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserMusicIdHandler extends DefaultHandler {
	private String usermusicId;
	private String currentElement = "";
	

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = localName;

		if (currentElement.equals("tagSearchUserSongTotal")) {
			
		}
	
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagSpaceThemePic".equals(localName)) {
		
		}
		currentElement = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String strValue = new String(ch, start, length);

		
		if (currentElement.equals("usermusicid")) {
			usermusicId = strValue;
			
		}
	}

	public String getUsermusicId() {
		return usermusicId;
	}
	
}
