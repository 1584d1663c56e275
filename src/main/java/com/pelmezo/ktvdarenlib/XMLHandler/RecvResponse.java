/*
 * Reads a message-list reply into ChatMessage2 objects, added to a list the caller supplies, along
 * with an integer status. Each table element resets a set of per-row fields, and its children fill
 * them as endElement parses the trimmed buffer text. When the table closes, MessageFactory3.create
 * builds a message from those fields.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory3;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecvResponse extends DefaultHandler {

	private int status = -1;	

	private List<ChatMessage2> results;

	private StringBuilder textBuffer;
	
	private String groupId;
	private String fromId;
	private String toId;	
	private String message;
	private int category;
	private int msgType;
	private double time;	
	
	/**
	 * The given list is cleared at once and filled in place during parsing, so the caller reads
	 * results through its own reference; the list must therefore be modifiable.
	 */
	public RecvResponse(List<ChatMessage2> results) {
		this.results = results;
		this.results.clear();
	}
		
	public int getStatus() {
		return status;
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
			Attributes attrs) throws SAXException {				
		if (localName.equals("list")) {
			// ignore
		} else if (localName.equals("table")) {
			// Resetting at each table keeps values from the previous row, such as its groupId, out
			// of a row that omits that element.
			fromId = null;
			toId = null;
			groupId = null;
			message = null;			
			time = 0;
			category = 0;
			msgType = 0;
		} else {
			if (textBuffer == null) {
				textBuffer = new StringBuilder();
			} else {
				textBuffer = textBuffer.delete(0, textBuffer.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {				
		String data;
		ChatMessage2 m;

		if ("list".equals(localName)) {
			// ignore
		} else if ("table".equals(localName)) {
			// MessageFactory3 may return null, in which case the row is skipped.
			m = MessageFactory3.create(category, 0, msgType, groupId, fromId, toId, time, 0, message, 4);
			if (m != null) {
				results.add(m);
			}
		} else {
			data = textBuffer.toString().trim();
			if (localName.equals("status")) {
				status = MiscUtils.toInt(data);
			} else if (localName.equals("msg")) {
				// Unescaping, escaping and unescaping again gives the same result as one unescape:
				// "x &amp;lt; y" becomes "x &lt; y".
				message = StringEscapeUtils.unescapeHtml4(data != null ? StringEscapeUtils.escapeHtml4(StringEscapeUtils.unescapeHtml4(data)) : data);
			} else if (localName.equals("t")) {
				category = MiscUtils.toInt(data);
			} else if (localName.equals("msgtype")) {
				msgType = MiscUtils.toInt(data);
			} else if (localName.equals("grpid")) {
				groupId = data;
			} else if (localName.equals("fromid")) {
				fromId = data; 
			} else if (localName.equals("time")) {
				// The value is scaled by 1000: 1.5 becomes 1500.0.
				time = MiscUtils.toDouble(data) * 1000;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
