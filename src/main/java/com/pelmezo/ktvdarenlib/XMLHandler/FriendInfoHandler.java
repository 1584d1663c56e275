/*
 * Parses one friend's profile into a single ChatUser. A tagFriendInfo start tag creates the user,
 * and both callbacks skip the list and record wrapper tags. Every other start tag clears the
 * shared buffer that characters fills, and its end tag routes the trimmed text to a user field by
 * name. If several tagFriendInfo records appear, each one replaces the previous, so getFriendInfo
 * returns the last.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChatUser;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.apache.commons.lang3.StringEscapeUtils;

public class FriendInfoHandler extends DefaultHandler {
	
	/**
	 * Null until a tagFriendInfo element starts; there is no startDocument reset.
	 */
	private ChatUser friendInfo;
	private StringBuilder textBuffer;

	public ChatUser getFriendInfo() {
		return friendInfo;
	}


	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagGetFriendInfoLists".equals(localName)) {
			// list wrapper, nothing to collect
		} else if ("tagFriendInfo".equals(localName)) {
			friendInfo = new ChatUser();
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
		if ("tagGetFriendInfoLists".equals(localName)) {
			// list wrapper, nothing to collect
		} else if ("tagFriendInfo".equals(localName)) {
			// record wrapper, fields are set on their own elements
		} else {
			// Trimming strips the whitespace between tags that characters also appended.
			String valueStr = textBuffer.toString().trim();
			
			if ("UserNo".equals(localName)) {
				friendInfo.setUserId(MiscUtils.toInt(valueStr));
			} else if ("UserNick".equals(localName)) {
				String nickname = valueStr;
				if (nickname != null) {
					// Double unescaping reverses HTML escaping that was applied twice.
					nickname = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(valueStr));
				}
				friendInfo.setNickname(nickname);
			} else if ("UserHead".equals(localName)) {
				friendInfo.setAvatar(ImageSource.parse(valueStr));
			} else if ("signature".equals(localName)) {
				friendInfo.setSignature(valueStr);
			} else if ("isMyAttention".equals(localName)) {
				// isMyAttention fills fans and isMyFans fills follows; "TRUE" and "true" both
				// count, and any other text gives 0.
				if ("true".equalsIgnoreCase(valueStr)) {
					friendInfo.setFans(1);
				} else {
					friendInfo.setFans(0);
				}
			} else if ("isMyFans".equals(localName)) {
				if ("true".equalsIgnoreCase(valueStr)) {
					friendInfo.setFollows(1);
				} else {
					friendInfo.setFollows(0);
				}
			} 
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}

}
