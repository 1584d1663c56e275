/*
 * Parses an account-list response into ChatUser objects. startDocument creates the list. Each
 * AccountCommonInfo start tag opens a new ChatUser, which later leaf elements fill in, and its end
 * tag appends that user to the list. Every other start tag clears a single shared text buffer that
 * characters fills. endElement then reads the trimmed text and routes it, by element name, either
 * onto the current user or into the total. Read getAccounts and getTotal after the parse ends; the
 * buffer is dropped at endDocument.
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

public class AccountInfoHandler extends DefaultHandler {
	
	/**
	 * Users are appended only when their AccountCommonInfo element closes, so the list follows
	 * document order.
	 */
	private ArrayList<ChatUser> accounts;
	private ChatUser currentAccount = null;
	private StringBuilder textBuffer;
	/**
	 * Stays -1 when the response has no Total element.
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
		if ("AccountCommonInfo".equals(localName)) {
			currentAccount = new ChatUser();
		} else {
			if (null == textBuffer) {
				textBuffer = new StringBuilder();
			} else {
				// The buffer is cleared rather than replaced, so one builder serves the whole
				// parse; any start tag also discards text gathered so far for its parent.
				textBuffer.delete(0, textBuffer.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("AccountCommonInfo".equals(localName)) {
			accounts.add(currentAccount);
			currentAccount = null;
		} else {
			// The buffer also holds the whitespace between tags, and trimming removes it before
			// parsing or storing the value.
			String valueStr = textBuffer.toString().trim();
			
			if ("Total".equals(localName)) {
				total = MiscUtils.toInt(valueStr);
			} else if ("UserID".equals(localName)) {
				currentAccount.setUserId(MiscUtils.toInt(valueStr));
			} else if ("UserNickName".equals(localName)) {
				String nickname = valueStr;
				if (nickname != null) {
					// Unescaping runs twice, so doubly escaped text such as "&amp;amp;" ends up as
					// "&".
					nickname = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(valueStr));
				}
				currentAccount.setNickname(nickname);
			} else if ("Encrypt_UserNo".equals(localName)) {
				currentAccount.setCircleId(valueStr);
			} else if ("Signature".equals(localName)) {
				currentAccount.setSignature(valueStr);
			} else if ("IsMyAttention".equals(localName)) {
				// IsMyAttention fills the fans field and IsMyFan fills the follows field, each as
				// 1 or 0 depending on MiscUtils.toBoolean.
				if (MiscUtils.toBoolean(valueStr)) {
					currentAccount.setFans(1);
				} else {
					currentAccount.setFans(0);
				}
			} else if ("IsMyFan".equals(localName)) {
				if (MiscUtils.toBoolean(valueStr)) {
					currentAccount.setFollows(1);
				} else {
					currentAccount.setFollows(0);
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
