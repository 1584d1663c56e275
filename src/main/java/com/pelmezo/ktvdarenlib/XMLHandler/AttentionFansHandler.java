/*
 * Turns a SAX parse of a follow/fans list response into UserDetail objects and a Total count. Each
 * tagAttentionFans element starts a record, its child elements are copied into it as they close,
 * and the closing wrapper tag appends the record to the list and clears the current reference. All
 * element text is accumulated in one buffer that is emptied at every non-wrapper opening tag.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserDetail;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AttentionFansHandler extends DefaultHandler {

	private UserDetail currentFan = null;
	private ArrayList<UserDetail> fans = null;
	/**
	 * -1 means no Total element has been read.
	 */
	private int total = -1;
	private StringBuilder textBuffer;

	public ArrayList<UserDetail> getFans() {
		return fans;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		fans = new ArrayList<UserDetail>();
	}

	@Override
	public void endDocument() throws SAXException {
		// The text buffer is kept after the document ends and is only cleared by the next
		// startElement.
		super.endDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagAttentionFans".equals(localName)) {
			currentFan = new UserDetail();
		} else {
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
		if ("tagAttentionFans".equals(localName)) {
			fans.add(currentFan);
			// Clearing the current reference means a field outside any wrapper cannot alter a
			// record that is already in the list.
			currentFan = null;
		} else {
			String content = textBuffer.toString().trim();
			// Total is checked before any record field, so it can appear outside a
			// tagAttentionFans wrapper, where currentFan is null.
			if ("Total".equals(localName)) {
				total = MiscUtils.toInt(content);
			} else if ("UserId".equals(localName)) {
				currentFan.setUserId(MiscUtils.toInt(content));
			} else if ("AttentionID".equals(localName)) {
				currentFan.setKind(MiscUtils.toInt(content));
			} else if ("AttentionFansId".equals(localName)) {
				currentFan.setFans(MiscUtils.toInt(content));
			} else if ("AttentionFansNickName".equals(localName)) {
				// the nick name is decoded twice
				currentFan.setNickName(StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(content)));
			} else if ("AttentionFansImage".equals(localName)) {
				currentFan.setPhoto(ImageSource.parse(content));
			} else if ("IsOwn".equals(localName)) {
				currentFan.setSongs(MiscUtils.toInt(content));
			}else if ("UserStatus".equals(localName)) {
				currentFan.setFlowers(MiscUtils.toInt(content));
			}else if ("isMyFans".equals(localName)) {
				currentFan.setScoreTotal(MiscUtils.toInt(content));
			}else if ("isMyAttention".equals(localName)) {
				currentFan.setVisits(MiscUtils.toInt(content));
			}else if ("isMyBlack".equals(localName)) {
				currentFan.setAge(MiscUtils.toInt(content));
			}else if ("Signature".equals(localName)) {
				currentFan.setSignature(content);
			}else if ("AddTime".equals(localName)) {
				currentFan.setMotto(content);
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// This relies on some non-wrapper opening tag, such as the root, having created the buffer
		// first.
		textBuffer.append(ch, start, length);
	}
}
