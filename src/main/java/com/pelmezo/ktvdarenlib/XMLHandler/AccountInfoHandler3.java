/*
 * Builds a list of UserProfile2 objects, plus a Total count, from a SAX parse of an account-info
 * XML response. startDocument allocates the list. Each AccountCommonInfo element opens a fresh
 * profile, its child elements fill that profile as they close in endElement, and the closing
 * wrapper tag appends it. The text of every other element is gathered in one shared buffer by
 * characters. Read getAccounts and getTotal only after parsing finishes.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserProfile2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AccountInfoHandler3 extends DefaultHandler {

	private ArrayList<UserProfile2> accounts = null;
	private UserProfile2 currentAccount = null;
	
	/**
	 * Stays -1 when the response has no Total element, so callers can tell a missing count from a
	 * zero one.
	 */
	private int total = -1;
	
	private StringBuilder textBuffer;
	
	/**
	 * Null until startDocument runs; each new parse replaces the list rather than appending to it.
	 */
	public ArrayList<UserProfile2> getAccounts() {
		return accounts;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		accounts = new ArrayList<UserProfile2>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// The buffer is released here and recreated by the next non-wrapper startElement, so a
		// reused handler starts with no leftover text.
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("AccountCommonInfo".equals(localName)) {
			currentAccount = new UserProfile2();
		} else {
			// The buffer is cleared at every opening tag except the wrapper, so endElement sees
			// only the text written since the most recent field tag opened.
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
		if ("AccountCommonInfo".equals(localName)) {
			accounts.add(currentAccount);
		} else {
			// Trimming keeps indentation and line breaks around values out of the parsers. The
			// field branches below rely on an AccountCommonInfo having opened first, since only
			// that sets currentAccount.
			String content = textBuffer.toString().trim();
			if ("Total".equals(localName)) {
				total = MiscUtils.toInt(content);
			} else if ("UserID".equals(localName)) {
				currentAccount.setUserId(MiscUtils.toInt(content));
			} else if ("UserTitle".equals(localName)) {
				currentAccount.setRegion(content);
			} else if ("Signature".equals(localName)) {
				currentAccount.setMotto(content);
			} else if ("AccounNumber".equals(localName)) {
				currentAccount.setNickName(content);
			} else if ("UserNickName".equals(localName)) {
				currentAccount.setSignature(content);
			} else if ("Point".equals(localName)) {
				currentAccount.setLevel(MiscUtils.toInt(content));
			} else if ("Flower".equals(localName)) {
				currentAccount.setFans(MiscUtils.toInt(content));
			} else if ("Shit".equals(localName)) {
				currentAccount.setFollows(MiscUtils.toInt(content));
			} else if ("Fans".equals(localName)) {
				currentAccount.setSongs(MiscUtils.toInt(content));
			} else if ("Attention".equals(localName)) {
				currentAccount.setFlowers(MiscUtils.toInt(content));
			} else if ("Badge".equals(localName)) {
				currentAccount.setScoreTotal(MiscUtils.toInt(content));
			} else if ("Music".equals(localName)) {
				currentAccount.setVisits(MiscUtils.toInt(content));
			} else if ("HeadPicPath".equals(localName)) {
				currentAccount.setPhoto(ImageSource.parse(content));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text in several chunks, so chunks are appended rather than
		// assigned.
		textBuffer.append(ch, start, length);
	}
}
