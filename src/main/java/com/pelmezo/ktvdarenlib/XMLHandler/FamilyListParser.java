/*
 * SAX handler that turns a family-activity XML response into a list of Family objects and a total
 * count. startDocument resets every field, and taggetfamilyactivitydetail creates the list. Each
 * tagfamilyinfo starts a Family that is appended when it closes. Other end tags route their
 * trimmed text to a Family setter or to total, and the buffer is emptied after each field is read.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.Family;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class FamilyListParser extends DefaultHandler {
	private StringBuilder textBuffer;
	private int total = -1;
	private Family currentFamily = null;
	private List<Family> familyList = null;

	public List<Family> getFamilyList() {
		return familyList;
	}

	public int getTotal() {
		return total;
	}
	
	@Override
	public void startDocument() throws SAXException {
		familyList = null;
		total = -1;				
		currentFamily = null;
		textBuffer = null;

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		if ("taggetfamilyactivitydetail".equals(localName)) {
			familyList = new ArrayList<Family>();
			if (textBuffer == null) textBuffer = new StringBuilder();
		} else if ("tagfamilyinfo".equals(localName)) {
			currentFamily = new Family();
		} else if (textBuffer == null) {
			textBuffer = new StringBuilder();
		}
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {
		if ("taggetfamilyactivitydetail".equals(localName)) {
			// Clearing the buffer here keeps it available for text or a field element after the
			// outer element closes.
			if (textBuffer != null) textBuffer.setLength(0);
		} else if ("tagfamilyinfo".equals(localName)) {
			// Creates the list if a tagfamilyinfo element closes without the outer element having
			// opened.
			if (familyList == null) familyList = new ArrayList<Family>();
			familyList.add(currentFamily);
			currentFamily = null;
		} else {			
			String value = textBuffer.toString().trim();
			// startElement does not clear the buffer, so this delete stops one field's text from
			// prefixing the next field's value.
			textBuffer.delete(0, textBuffer.length());
			if ("familyid".equals(localName)) {
				currentFamily.setFamilyId(value);
			} else if ("familyname".equals(localName)) {
				currentFamily.setFamilyName(value);
			} else if ("familypic".equals(localName)) {
				currentFamily.setFamilyPic(ImageSource.parse(value));
			} else if ("xuanyan".equals(localName)) {
				currentFamily.setFamilyNote(value);
			} else if ("familysort".equals(localName)) {
				// familysort is converted with MiscUtils.toInt, while familyid stays a string.
				currentFamily.setFamilySort(MiscUtils.toInt(value));
			} 
			else if ("Total".equalsIgnoreCase(localName)) {
				try {
					total = Integer.parseInt(value);
				} catch (NumberFormatException ne) {
					// Empty or non-numeric text gives 0, so -1 remains the value only when no
					// Total element was seen.
					total = 0;
				}
			}
		}
	}

	@Override
	public void characters(char[] chars, int start, int length)
			throws SAXException {
		textBuffer.append(chars, start, length);
	}
}
