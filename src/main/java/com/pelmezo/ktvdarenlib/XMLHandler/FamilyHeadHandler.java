/*
 * Each start tag gets a fresh text buffer, and characters appends to it. endElement passes the
 * trimmed text of five known element names to setters of the shared head object, which getHead
 * returns once parsing is done. The tagfamilyhead element and any unknown names change nothing.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.family.FamilyMemberEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a single FamilyMemberEntity from the leaf elements of one document.
 */
public class FamilyHeadHandler extends DefaultHandler {

	private StringBuilder textBuffer;
	private FamilyMemberEntity head;

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Because each start tag gets a new buffer, endElement sees only the text after the latest
		// start tag and none left over from earlier siblings.
		textBuffer = new StringBuilder();
		// Only one FamilyMemberEntity is created per handler; a reused handler keeps writing into the same
		// object.
		if (head == null)
			head = new FamilyMemberEntity();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// This covers text that arrives before any start tag, when no buffer exists yet.
		if (textBuffer == null)
			textBuffer = new StringBuilder();
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (!"tagfamilyhead".equals(localName)) {
			String text = textBuffer.toString().trim();
			if ("famid".equals(localName)) {
				head.setName(text);
			} else if ("userid".equals(localName)) {
				head.setAvatarUrl(text);
			} else if ("purl".equals(localName)) {
				head.setRemark(text);
			} else if ("headerid".equals(localName)) {
				head.setRank(MiscUtils.toInt(text));
			} else if ("createdate".equals(localName)) {
				head.setTitle(text);
			}
		}
	}

	public FamilyMemberEntity getHead() {
		return head;
	}

}
