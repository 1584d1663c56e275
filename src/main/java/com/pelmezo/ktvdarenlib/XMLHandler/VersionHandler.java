/*
 * Reads a version description into a VipInfo that is created when tagGetVersionDetail opens. The
 * element name from startElement, cleared at endElement, picks the field that characters writes.
 * Edition, EditionPath and UpdateLog text is appended to the token, expire date and badge strings,
 * while VersionHeight and VersionSize are parsed as integers into level and points.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.VipInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VersionHandler extends DefaultHandler {
	/**
	 * Stays null until tagGetVersionDetail opens, so any matched field text that comes before that
	 * tag has no object to write to.
	 */
	private VipInfo versionInfo = null;
	private String currentElement = "";

	public VipInfo getVersionInfo() {
		return versionInfo;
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
			Attributes attributes) throws SAXException {
		currentElement = localName;

		if (currentElement.equals("tagGetVersionDetail")) {
			versionInfo = new VipInfo();
		}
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
		
		if (currentElement.equals("Edition")) {
			// A null field is treated as empty before appending, so text split over several
			// characters calls joins into one value, for example "1." plus "2" gives "1.2".
			versionInfo.setToken(((versionInfo.getToken() == null ? "" : versionInfo.getToken()) + strValue));
		} else if (currentElement.equals("VersionHeight")) {
			// Integer fields must arrive as one bare integer in a single call, because any other
			// text makes Integer.valueOf throw NumberFormatException.
			versionInfo.setLevel(Integer.valueOf(strValue).intValue());
		} else if (currentElement.equals("VersionSize")) {
			versionInfo.setPoints(Integer.valueOf(strValue).intValue());
		} else if (currentElement.equals("EditionPath")) {
			versionInfo.setExpireDate(((versionInfo.getExpireDate() == null ? "": versionInfo.getExpireDate()) + strValue));
		} else if (currentElement.equals("UpdateLog")) {
			versionInfo.setBadge((versionInfo.getBadge() == null ? "" : versionInfo.getBadge()) + strValue);
		}
	}
}
