/*
 * Parses a user-list response into ChatUser objects, one per tageverybody element. Its start tag
 * creates the user and its end tag appends it to the list created in startDocument. Every other
 * start tag clears a shared text buffer that characters fills, and endElement routes the trimmed
 * text by element name to total or to a field of the current user, including pinyin forms and add
 * time. The buffer is dropped at endDocument.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.apache.commons.lang3.StringEscapeUtils;

public class EverybodyListHandler extends DefaultHandler {
	
	/**
	 * Filled in document order as each tageverybody element closes.
	 */
	private ArrayList<ChatUser> accounts;
	private ChatUser currentAccount = null;
	private StringBuilder textBuffer;
	/**
	 * Stays -1 when no total element is present.
	 */
	private int total = -1;

	public ArrayList<ChatUser> getAccounts() {
		return accounts;
	}

	public int getTotal() {
		return total;
	}
	
	@Override
	public void startDocument() throws SAXException {
		accounts = new ArrayList<ChatUser>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tageverybody".equals(localName)) {
			currentAccount = new ChatUser();
		} else {
			if (null == textBuffer) {
				textBuffer = new StringBuilder();
			} else {
				textBuffer.delete(0, textBuffer.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tageverybody".equals(localName)) {
			accounts.add(currentAccount);
			currentAccount = null;
		} else {
			// Trimming removes the whitespace between tags that the buffer also collects.
			String valueStr = textBuffer.toString().trim();
			
			if ("total".equals(localName)) {
				total = MiscUtils.toInt(valueStr);
			} else if ("UserNo".equals(localName)) {
				currentAccount.setUserId(MiscUtils.toInt(valueStr));
			} else if ("UserNick".equals(localName)) {
				String nickname = valueStr;
				if (nickname != null) {
					// Two rounds of HTML unescaping undo text that was escaped twice.
					nickname = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(valueStr));
				}
				currentAccount.setNickname(nickname);
			} else if ("Encrypt_UserNo".equals(localName)) {
				currentAccount.setCircleId(valueStr);
			} else if ("Qp".equals(localName)) {
				currentAccount.setFullPinyin(valueStr);
			} else if ("Jp".equals(localName)) {
				currentAccount.setShortPinyin(valueStr);
			} else if ("signature".equals(localName)) {
				currentAccount.setSignature(valueStr);
			} else if ("AddTime".equals(localName)) {
				currentAccount.setAddTime(valueStr);
			} else if ("State".equals(localName)) {
				// Only a case-insensitive "true" sets fans to 1; "1", an empty value or anything
				// else gives 0.
				if ("true".equalsIgnoreCase(valueStr)) {
					currentAccount.setFans(1);
				} else {
					currentAccount.setFans(0);
				}
			} else if ("HeadPicPath".equals(localName)) {
				currentAccount.setAvatar(ImageSource.parse(valueStr));
			}
			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}

}
