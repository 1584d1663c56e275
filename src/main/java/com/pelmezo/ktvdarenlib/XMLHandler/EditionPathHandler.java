/*
 * Collects the text of EditionPath elements from a SAX parse into one string. startElement records
 * the name of the element just opened and endElement clears it, so characters only sees text that
 * sits directly inside an EditionPath element. The value starts empty and startDocument does not
 * reset it, so reusing one instance across parses keeps appending to the earlier value.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EditionPathHandler extends DefaultHandler {
	private String editionPath = "";
	private String currentElement = "";

	public String getEditionPath() {
		return editionPath;
	}

	public void setEditionPath(String edationPath) {
		this.editionPath = edationPath;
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
			Attributes attributes) throws SAXException {
		currentElement = localName;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		currentElement = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String strValue = new String(ch, start, length);

		if (currentElement.equals("EditionPath")) {
			// Each characters call appends to the value, so text split into several pieces
			// is kept whole.
			setEditionPath(editionPath + strValue);
		}
	}
}
