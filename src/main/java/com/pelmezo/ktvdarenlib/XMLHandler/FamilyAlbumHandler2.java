/*
 * Builds a list of PhotoInfo objects from a SAX parse. Each tagfamilyalbum start tag creates the
 * current PhotoInfo, and the trimmed text of its famid, famablumid and famablumname children goes
 * to its setters. The closing tag appends the object to the list that getAlbums returns.
 * startDocument must run before any element ends, because it creates that list.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.PhotoInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyAlbumHandler2 extends DefaultHandler {

	private ArrayList<PhotoInfo> albums;
	private StringBuilder textBuffer;
	private PhotoInfo currentAlbum;

	public ArrayList<PhotoInfo> getAlbums() {
		return albums;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagfamilyalbum".equals(localName)) {
			albums.add(currentAlbum);
			currentAlbum = null;
		} else {
			// The buffer is emptied at every start tag, so this holds only the text since the
			// latest start tag, which for a leaf element is its own content.
			String text = textBuffer.toString().trim();
			if ("famid".equals(localName)) {
				currentAlbum.setUploader(text);
			} else {
				if ("famablumid".equals(localName)) {
					// Integer.parseInt throws NumberFormatException on empty or non-numeric text,
					// and that exception propagates out of the parse.
					int height = Integer.parseInt(text);
					currentAlbum.setHeight(height);
				} else if ("famablumname".equals(localName)) {
					currentAlbum.setThumbUrl(text);
				}
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		albums = new ArrayList<PhotoInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagfamilyalbum".equals(localName)) {
			currentAlbum = new PhotoInfo();
		}
		if (textBuffer == null)
			textBuffer = new StringBuilder();
		else
			textBuffer.delete(0, textBuffer.length());
	}

}
