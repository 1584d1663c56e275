/*
 * Builds a MessageGroup and its member rows from a SAX stream of a group-info reply, along with an
 * integer status. startElement opens a new UserSummary for each table element and clears the
 * shared text buffer for every other element except list. characters appends to that buffer, and
 * endElement routes the trimmed text by local name into the group or the current row. When a table
 * closes, its row is added to the group and also recorded as pending or selected, according to
 * flags parsed earlier in that row.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GroupInfoResponse extends DefaultHandler {

	/**
	 * Stays -1 unless a status element is parsed.
	 */
	private int status = -1;	
	private MessageGroup group;
	private UserSummary currentRow = null;	
	private StringBuilder textBuffer;
	
	public MessageGroup getGroup() {
		return group;
	}
		
	public int getStatus() {
		return status;
	} 
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {				
		if ("list".equals(localName)) {
			// ignore
		} else if ("table".equals(localName)) {
			currentRow = new UserSummary();			
		} else {
			// The group is created lazily at the first element that carries text, so a reply made
			// only of list or table elements leaves getGroup returning null.
			if (group == null) {
				group = new MessageGroup();
			}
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

		if ("table".equals(localName)) {			
			if (currentRow != null) {
				group.addItem(currentRow);
				// These flags come from the leader and creater children, which must close before
				// their table closes for this check to see them.
				if (currentRow.isEnabled()) {
					group.addPending(currentRow);
				}
				if (currentRow.isSelected()) {
					group.setSelected(currentRow);
				}
			}
		} else {
			data = textBuffer.toString().trim();
			if ("status".equals(localName)) {
				status = MiscUtils.toInt(data);
			} else if ("title".equals(localName)) {
				if (group == null) {
					group = new MessageGroup();
				}
				group.setTitle(data);
			} else if ("intro".equals(localName)) {
				if (group == null) {
					group = new MessageGroup();
				}
				group.setDescription(data);
			} else if ("uid".equals(localName)) {				
				currentRow.setId(data);			
			} else if ("leader".equals(localName)) {				
				currentRow.setEnabled(MiscUtils.toBoolean(data));
			} else if ("creater".equals(localName)) {				
				currentRow.setSelected(MiscUtils.toBoolean(data));
			} else if ("jointime".equals(localName)) {				
				currentRow.setJoinTime(data);
			} else if ("uptime".equals(localName)) {				
				currentRow.setUpTime(data);
			} else if ("t".equals(localName)) {
				if ("family".equalsIgnoreCase(data)) {
					group.setLayoutType(2);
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
