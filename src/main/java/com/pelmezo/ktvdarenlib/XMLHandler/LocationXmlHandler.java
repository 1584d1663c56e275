/*
 * Collects AreaInfo records from a SAX stream, one per ds element. Instead of buffering text, it
 * keeps the open element name in currentTag and writes each characters chunk straight into the
 * current area. The name is cleared when any element closes, so whitespace between elements is
 * ignored.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.AreaInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocationXmlHandler extends DefaultHandler {

	private String currentTag = "";
	private ArrayList<AreaInfo> areas = null;
	private AreaInfo currentArea = null;
	
	public ArrayList<AreaInfo> getAreas() {
		return areas;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A fresh list is made for each document, so getAreas returns null until parsing starts.
		areas = new ArrayList<AreaInfo>();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentTag = localName;
		if ("ds".equals(localName)) {
			currentArea = new AreaInfo();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("ds".equals(localName)) {
			areas.add(currentArea);
		}
		currentTag = "";
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		if (currentTag.equals("AreaId")) {
			currentArea.setAreaId(Integer.valueOf(data));
		} else if (currentTag.equals("Name")) {
			// The parser may split one text node across several characters calls, so Name text is
			// appended rather than set: chunks "Lon" and "don" build "London".
			String name = currentArea.getName();
			if (name == null) {
				name = "";
			}
			name += data;						
			currentArea.setName(name);
		} else if (currentTag.equals("NameJC")) {
			String name = currentArea.getShortName();
			if (name == null) {
				name = "";
			}
			name += data;
			currentArea.setShortName(name);
		} else if (currentTag.equals("IsShow")) {
			currentArea.setVisible(Integer.valueOf(data));
		}
	}

}
