/*
 * Reads welcome picture entries into SongSummary objects, one for each tagWelcomePicInfo element.
 * startElement records the open element name, starts a new SongSummary for each entry and empties
 * the PhotoUrl buffer. characters stores text into the current entry according to the element
 * name. endElement clears the name and adds each finished entry to the list. PhotoUrl goes to
 * title and CreateDate to singer, while MaxUseTime, ShowWay and ShowTime go to play count, score
 * and rank.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.SongSummary;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WelcomePicHandler extends DefaultHandler {
	private String currentElement = "";
	private SongSummary welcomePic = null;
	private ArrayList<SongSummary> welcomePics = null;
	/**
	 * No method in this handler assigns it, so getTotal returns -1.
	 */
	private int total = -1;
	/**
	 * Shared across entries and emptied when each PhotoUrl opens, so one entry's URL does not
	 * carry into the next.
	 */
	private StringBuilder photoUrl = new StringBuilder();

	public ArrayList<SongSummary> getWelcomePics() {
		return welcomePics;
	}
	
	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		welcomePics = new ArrayList<SongSummary>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		currentElement = localName;

		if (currentElement.equals("tagWelcomePicInfo")) {
			welcomePic = new SongSummary();
		}
		if (currentElement.equals("PhotoUrl")) {
			photoUrl.setLength(0);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagWelcomePicInfo".equals(localName)) {
			this.welcomePics.add(welcomePic);
		}
		currentElement = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String strValue = new String(ch, start, length);

		/*
		 *
		 <?xml version="1.0" encoding="utf-8"?>
		<xml>
		  <tagWelcomePicInfo>
		    <PhotoUrl>图片地址</PhotoUrl>
		    <CreateDate>添加日期</CreateDate>
		    <MaxUseTime>最长使用时间</MaxUseTime>
		    <ShowWay>展示方式：0、投放次数；1、投放时间</ShowWay>
		    <ShowTime>展示时间(单位：毫秒)</ShowTime>
		  </tagWelcomePicInfo>
		</xml>
		 *
		 */
		if (currentElement.equals("PhotoUrl")) {
			// Text split across calls is accumulated, so the whole value is kept.
			photoUrl.append(strValue);
			// The title is set to the whole buffer after each piece, so after the last call it
			// holds the full URL.
			this.welcomePic.setTitle(photoUrl.toString());
		}
		if (currentElement.equals("CreateDate")) {
			// CreateDate keeps only the text of the latest characters call, because nothing is
			// appended here.
			this.welcomePic.setSinger(strValue);
		}
		if (currentElement.equals("MaxUseTime")) {
			// Numeric fields use Integer.valueOf, which throws NumberFormatException on text that
			// is not a bare integer, such as " 5".
			this.welcomePic.setPlayCount(Integer.valueOf(strValue).intValue());
		}
		if (currentElement.equals("ShowWay")) {
			this.welcomePic.setScore(Integer.valueOf(strValue).intValue());
		}
		if (currentElement.equals("ShowTime")) {
			this.welcomePic.setRank(Integer.valueOf(strValue).intValue());
		}
	}
}
