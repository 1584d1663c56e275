/*
 * Collects cover image sets from a SAX stream. Each cover element creates an ImageSet, and the
 * three path elements inside it fill its primary, secondary and tertiary images through
 * ImageSource.parse. The text buffer is cleared at every start tag, so each leaf's end tag reads
 * only that leaf's text.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ImageSet;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CoverUrlXmlHandler extends DefaultHandler {

	private StringBuilder text;

	private ArrayList<ImageSet> coverUrls=null;
	private ImageSet currentCover=null;

	public ArrayList<ImageSet> getCoverUrls() {
		return coverUrls;
	}

	@Override
	public void startDocument() throws SAXException {
		// A fresh list for each document, so getCoverUrls returns only the covers of the latest
		// parse.
		coverUrls= new ArrayList<ImageSet>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		text=null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("tagSongCoverURL".equals(localName)) {
			currentCover = new ImageSet();
		}
		if (text == null) {
			text = new StringBuilder();
		} else {
			text.delete(0, text.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("tagSongCoverURL".equals(localName)) {
			// Child path elements close before their cover element, so the set is already filled
			// when it is added here.
			coverUrls.add(currentCover);
		}
		String val = text.toString().trim();

		if ("ThemePicPath".equals(localName)) {
			currentCover.setPrimaryImage(ImageSource.parse(val));
		} else if ("ThemePicPath200".equals(localName)) {
			currentCover.setSecondaryImage(ImageSource.parse(val));
		} else if ("ThemePicPath640".equals(localName)) {
			currentCover.setTertiaryImage(ImageSource.parse(val));
		} 
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
