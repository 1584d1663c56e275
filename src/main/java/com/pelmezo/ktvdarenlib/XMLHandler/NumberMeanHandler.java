/*
 * Reads NumberMean entries, each a numeric code and a label, into a list of CodeLabel. Each entry
 * is added to the list when its start tag opens, and its Number and Mean children then fill it in
 * place. A single buffer is reset at every start tag and read at every end tag.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.CodeLabel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NumberMeanHandler extends DefaultHandler {
	private StringBuilder textBuffer;
	private List<CodeLabel> numberMeans;
	private CodeLabel currentMean;

	public List<CodeLabel> getNumberMeans() {
		return numberMeans;
	}

	public void startDocument() throws SAXException {
		numberMeans = new ArrayList<CodeLabel>();
		// The buffer is created per parse here, and endDocument releases it.
		textBuffer = new StringBuilder();

	}

	public void endDocument() throws SAXException {
		textBuffer = null;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		if ("NumberMean".equals(localName)) {
			currentMean = new CodeLabel();
			// The entry joins the list before its fields are set, so an entry missing a child
			// keeps that field unset.
			numberMeans.add(currentMean);

		}
		// The buffer is cleared at every start tag, containers included, so it holds only text
		// since the most recent opening.
		textBuffer.delete(0, textBuffer.length());

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// This text is not trimmed, unlike in the other handlers. Whitespace around a Number makes
		// parseInt fail: the stack trace is printed and the code stays unset.
		String text = textBuffer.toString();
		if ("Number".equals(localName)) {
			try {
				int code = Integer.parseInt(text);
				currentMean.setCode(code);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		} else if ("Mean".equals(localName)) {
			currentMean.setLabel(text);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
