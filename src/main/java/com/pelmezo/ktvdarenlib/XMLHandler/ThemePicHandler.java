/*
 * Builds a list of PhotoSet objects, one for each tagSpaceThemePic element, from a SAX parse.
 * startElement opens a new PhotoSet for each tagSpaceThemePic and empties a shared text buffer for
 * every other element. characters fills the buffer. endElement turns the trimmed text of each
 * child into a field and, at the closing tagSpaceThemePic, appends the set to the list, which
 * startDocument replaces.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.PhotoSet;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThemePicHandler extends DefaultHandler {
	/**
	 * One builder holds the text of whichever child element is open: it is created at the first
	 * start tag that is not tagSpaceThemePic, emptied at each later one, and dropped at
	 * endDocument.
	 */
	private StringBuilder textBuffer;

	private ArrayList<PhotoSet> themePics = null;
	private PhotoSet currentPic = null;

	public ArrayList<PhotoSet> getThemePics() {
		return themePics;
	}
	
	@Override
	public void startDocument() throws SAXException {
		themePics = new ArrayList<PhotoSet>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if ("tagSpaceThemePic".equals(localName)) {
			currentPic = new PhotoSet();
		} else if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		/*
		<tagSpaceThemePic>
			<UserID>用户id</UserID> 
			<ThemePicPath>主题壁纸路径</ThemePicPath> 
			<ThemePicPath100>主题壁纸缩略图路径100*100</ThemePicPath100> 
			<ThemePicPath1280>主题壁纸缩略图路径1280*720</ThemePicPath1280> 
		</tagSpaceThemePic>
		 */
		if ("tagSpaceThemePic".equals(localName)) {
			// The finished set is added and the reference cleared, so child fields that close
			// outside any tagSpaceThemePic have no set to go to.
			themePics.add(currentPic);
			currentPic = null;
		} else {
			// Trimming removes the indentation and newlines around the value, so a value such as "
			// 12\n" converts as 12.
			String value = textBuffer.toString().trim();
			if ("UserID".equals(localName)) {
				// The UserID text is converted with MiscUtils.toInt and kept as the set's kind.
				// Child tags other than the four matched here are read into the buffer and then
				// ignored.
				currentPic.setKind(MiscUtils.toInt(value));
			} else if ("ThemePicPath".equals(localName)) {
				currentPic.setLargePhoto(ImageSource.parse(value));
			} else if ("ThemePicPath100".equals(localName)) {
				currentPic.setSmallPhoto(ImageSource.parse(value));
			} else if ("ThemePicPath1280".equals(localName)) {
				currentPic.setThumbPhoto(ImageSource.parse(value));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
