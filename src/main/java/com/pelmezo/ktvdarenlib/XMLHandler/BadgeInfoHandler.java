/*
 * Collects badge records from a SAX stream into a list, together with a reported badge total.
 * startDocument creates the list. Each tagBadgeInfo start element opens a new BadgeInfo, the leaf
 * elements inside it fill its fields as they close, and the closing tagBadgeInfo appends it to the
 * list. Text is gathered in textBuffer by characters and read at each end tag, so one instance
 * holds the state of one parse driven in normal SAX order.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.model.BadgeInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * 徽章列表
 */
public class BadgeInfoHandler extends DefaultHandler{
	/**徽章列表 */
	private ArrayList<BadgeInfo> badges;
	/**当前徽章 */
	private BadgeInfo currentBadge;
	/**徽章总数 */
	private int totalCount=-1;
	/**
	 * The text of the current element being parsed.
	 */
	private StringBuilder textBuffer;
	//返回徽章列表
	public ArrayList<BadgeInfo> getBadges(){
		// Returns null until startDocument has run.
		return badges;
	}
	/**徽章总数*/
	public int getTotalCount(){
		// Stays -1 unless a BadgeTotal element was parsed.
		return totalCount;
	}
	/**开始解析文档*/
	@Override
	public void startDocument() throws SAXException {
		badges = new ArrayList<BadgeInfo>();	
	}
	/**解析完成*/
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = new StringBuilder();
	}
	/**开始解析子文件*/
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagBadgeInfo".equals(localName)) {
			// The buffer is left untouched for the record tag and cleared at the start of every
			// other element, so each leaf reads only its own text.
			currentBadge = new BadgeInfo();
		} else if (textBuffer == null)
			textBuffer = new StringBuilder();
		else
			// Remove text.
			textBuffer.delete(0, textBuffer.length());
	}
	/**子文件解析完成*/
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagBadgeInfo".equals(localName)) {
			badges.add(currentBadge);	
			currentBadge = null;
		} else {
			// Trimmed text of the element that just closed, used by whichever tag branch below
			// matches.
			String value = textBuffer.toString().trim();
			//如果是徽章总数标签
			if ("BadgeTotal".equals(localName)) {
				totalCount = MiscUtils.toInt(value);
			} else if ("BadgeID".equals(localName)) {
				((BadgeInfo) currentBadge).setBadgeId(MiscUtils.toInt(value));
			} else if ("BadgeName".equals(localName)) {
				((BadgeInfo) currentBadge).setBadgeName(value);
			} else if ("BadgePhotoUrl".equals(localName)) {
				((BadgeInfo) currentBadge).setBadgePhotoUrl(value);
			} else if ("MinExp".equals(localName)) {
				// MinExp is stored through setLevel and MaxExp through setPoints; unlike the other
				// numbers these use Integer.parseInt, which throws NumberFormatException on empty
				// or non-numeric text and so ends the parse.
				int temp=Integer.parseInt(value);
				currentBadge.setLevel(temp);
			} else if ("MaxExp".equals(localName)) {
				int temp=Integer.parseInt(value);
				currentBadge.setPoints(temp);
			}	
		}			
	}
	/**字符处理*/
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
