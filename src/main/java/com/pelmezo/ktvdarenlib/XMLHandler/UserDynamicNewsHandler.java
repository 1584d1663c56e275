/*
 * Appends one MessageItem per tagUserDynamicNewInfo element to a list the caller supplies, and
 * records the comment total. The caller owns the list, and the handler only adds to it. The flags
 * started and finished follow the opening and closing of the tagUserDynamicNews root. Leaf text is
 * gathered in a shared buffer and stored by local name on the open item.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.MessageItem;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserDynamicNewsHandler extends DefaultHandler {

	private boolean started;
	private boolean finished;
	private StringBuilder textBuffer;
	/**
	 * The value stays -1 when commentTotalCount is absent.
	 */
	private int commentTotal = -1;
	private MessageItem currentNews = null;
	
	private List<MessageItem> newsList;
	

	/**
	 * newsList may be null, in which case items are still parsed but dropped at their closing tag.
	 */
	public UserDynamicNewsHandler(List<MessageItem> newsList) {
		this.newsList = newsList;
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isStarted() {
		return started;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	/**
	 * Nothing is reset here, so a reused handler keeps the previous flags and total until new
	 * elements overwrite them.
	 */
	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagUserDynamicNews".equals(localName)) {
			// The root sets started when it opens and finished when it closes, so finished shows
			// the root was closed.
			started = true;
		} else if ("tagUserDynamicNewInfo".equals(localName)) {
			currentNews = new MessageItem();
		} else if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			// Emptying at each leaf start keeps earlier text out of this leaf's value.
			textBuffer.delete(0, textBuffer.length());
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagUserDynamicNews".equals(localName)) {
			finished = true;
		} else if ("tagUserDynamicNewInfo".equals(localName)) {
			if (newsList != null)
				newsList.add(currentNews);
			currentNews = null;
		} else {
			// The leaf setters below need an open news element, because currentNews is null
			// outside one.
			String textData = textBuffer.toString().trim();
			if ("commentTotalCount".equals(localName)) {
				commentTotal = MiscUtils.toInt(textData);
			} else if ("commentUserNick".equals(localName)) {
				currentNews.setSenderName(textData);
			} else if ("commentType".equals(localName)) {
				currentNews.setType(MiscUtils.toInt(textData));
			} else if ("commentContent".equals(localName)) {
				currentNews.setContent(textData);
			} else if ("commentDate".equals(localName)) {
				currentNews.setSubject(textData);
			} else if ("FullDate".equals(localName)) {
				// FullDate goes through setTimeFromString, while commentDate is stored as plain
				// subject text.
				currentNews.setTimeFromString(textData);
			} else if ("commentMusicName".equals(localName)) {
				currentNews.setWorkName(textData);
			} else if ("commentPhotoPath".equals(localName)) {
				currentNews.setExtra(textData);
			} else if ("commentMusicAuthorId".equals(localName)) {
				currentNews.setStatus(MiscUtils.toInt(textData));
			} else if ("MusicAuthorNickName".equals(localName)) {
				currentNews.setUrl(textData);
			} else if ("commentMusicId".equals(localName)) {
				currentNews.setPageSize(MiscUtils.toInt(textData));
			} else if ("commentUserId".equals(localName)) {
				currentNews.setReadFlag(MiscUtils.toInt(textData));
			} else if ("HeadPicPath".equals(localName)) {
				currentNews.setSender(ImageSource.parse(textData));
			} else if ("commentMusicPath".equals(localName)) {
				currentNews.setReceiver(ImageSource.parse(textData));
			}
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The buffer is created here as well, because whitespace after the root opens arrives
		// before any leaf has created it.
		if (textBuffer == null)
			textBuffer = new StringBuilder();
		textBuffer.append(ch, start, length);
	}
}
