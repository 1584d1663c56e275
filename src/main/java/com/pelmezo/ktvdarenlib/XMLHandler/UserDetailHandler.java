/*
 * Turns tagCurUserDetailInfo elements from a SAX parse into a list of MetadataInfo records. Each
 * opening tagCurUserDetailInfo starts a new record, while every other start tag empties a shared
 * text buffer. characters appends to that buffer, and endElement copies the trimmed text into the
 * record field named by the closing tag. The closing tagCurUserDetailInfo adds the record to the
 * list, which startDocument replaces.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MetadataInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserDetailHandler extends DefaultHandler {
	private MetadataInfo currentUser = null;
	private ArrayList<MetadataInfo> userList = null;
	
	/**
	 * Holds the text of the element currently open. Its content is only meaningful between a
	 * field's start and end tags, because any nested start tag would empty it.
	 */
	private StringBuilder textBuffer;

	public ArrayList<MetadataInfo> getUserList() {
		return userList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		userList = new ArrayList<MetadataInfo>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		// An empty builder is left in place after the parse, so a later parse with this instance
		// empties it at its first start tag instead of creating a new one.
		textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagCurUserDetailInfo".equals(localName)) {
			currentUser = new MetadataInfo();
		} else if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagCurUserDetailInfo".equals(localName)) {
			userList.add(currentUser);
			currentUser = null;
		} else {
			// The tests are separate ifs rather than an else-if chain, but each tag name appears
			// only once, so at most one setter runs per element. Tags not listed leave the record
			// unchanged.
			String value = textBuffer.toString().trim();
			if ("UserID".equals(localName)) {
				currentUser.setUserId(MiscUtils.toInt(value));
			}
			if ("AccounNumber".equals(localName)) {
				currentUser.setAccountNumber(value);
			}
			if ("UserName".equals(localName)) {
				currentUser.setUserName(value);
			}
			if ("UserNickName".equals(localName)) {
				// The nickname is HTML-unescaped twice, so text that was escaped twice comes back
				// whole: &amp;amp; becomes &amp; and then &.
				if (value != null)
					value = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(value));
				currentUser.setUserNickName(value);
			}
			if ("UserIntroduction".equals(localName)) {
				currentUser.setUserIntroduction(value);
			}
			if ("UserBirthday".equals(localName)) {
				currentUser.setUserBirthday(value);
			}
			if ("isHideBirthdayYear".equals(localName)) {
				currentUser.setHideBirthdayYear(MiscUtils.toBoolean(value));
			}
			if ("UserSex".equals(localName)) {
				currentUser.setUserSex(value);
			}
			if ("UserAddrProvince".equals(localName)) {
				currentUser.setUserAddrProvince(value);
			}
			if ("UserAddrCity".equals(localName)) {
				currentUser.setUserAddrCity(value);
			}
			if ("UserQQNumber".equals(localName)) {
				currentUser.setUserQQNumber(value);
			}
			if ("UserTwitterNumber".equals(localName)) {
				currentUser.setUserTwitterNumber(value);
			}
			if ("UserMailboxNumber".equals(localName)) {
				currentUser.setUserMailboxNumber(value);
			}
			if ("emailvail".equals(localName)) {
				currentUser.setEmailValid(value);
			}
			if ("UserPhoneNumber".equals(localName)) {
				currentUser.setUserPhoneNumber(value);
			}
			if ("HeadPicPath".equals(localName)) {
				// Only the head picture path is wrapped by ImageSource.parse. The other text
				// fields are stored as trimmed strings, and UserID and isHideBirthdayYear are
				// converted through MiscUtils.
				currentUser.setHeadPicPath(ImageSource.parse(value));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
	

}
