/*
 * Turns a reply of tagGetMusicInfoByUserId records into a list of MediaDetail objects.
 * startElement begins a new MediaDetail at each record element and clears the shared text buffer
 * at every element. characters fills that buffer. endElement either appends the finished record to
 * the list or copies one child's trimmed text into a field chosen by the element's local name.
 * Numbers pass through MiscUtils.toInt or toBoolean, and picture paths pass through
 * ImageSource.parse.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MusicInfoHandler extends DefaultHandler {

	private StringBuilder textBuffer;
	/**
	 * Null until startDocument; after that it holds the records in document order.
	 */
	private ArrayList<MediaDetail> musicInfos = null;
	private MediaDetail currentMusic = null;
	
	public ArrayList<MediaDetail> getMusicInfos() {
		return musicInfos;
	}
	
	@Override
	public void startDocument() throws SAXException {
		musicInfos = new ArrayList<MediaDetail>();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		// The current record and the buffer are dropped, while the list stays available through
		// getMusicInfos.
		textBuffer = null;
		currentMusic = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagGetMusicInfoByUserId".equals(localName)) {
			currentMusic = new MediaDetail();
		}
		
		// The buffer is reset at every start tag, so at a leaf's end tag it holds only that leaf's
		// text; it is built once and reused after that.
		if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer.delete(0, textBuffer.length());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The record is appended when its element closes, so by then its fields are already set
		// from the children parsed before.
		if ("tagGetMusicInfoByUserId".equals(localName)) {
			musicInfos.add(currentMusic);
		} else {
			String data = textBuffer.toString().trim();
			// Each child name maps to exactly one setter, taken as written (for example SongID
			// goes to setYear and MusicTime to setTrackCount). Elements not listed here are
			// ignored.
			if ("NewsID".equals(localName)) {
				currentMusic.setNewsId(MiscUtils.toInt(data));
			} else if ("NewsType".equals(localName)) {
				currentMusic.setNewsType(MiscUtils.toInt(data));
			} else if ("NewsContent".equals(localName)) {	
				currentMusic.setContent(data);
			} else if ("NewsActorID".equals(localName)) {
				currentMusic.setActorId(MiscUtils.toInt(data));
			} else if ("HeadPicPath100".equals(localName)) {
				currentMusic.setLogo(ImageSource.parse(data));
			} else if ("HeadPicPath200".equals(localName)) {
				currentMusic.setBanner(ImageSource.parse(data));
			} else if ("NewsActorName".equals(localName)) {
				currentMusic.setActorName(data);
			} else if ("Newsdatediff".equals(localName)) {
				currentMusic.setDateDiff(data);
			} else if ("SongID".equals(localName)) {
				currentMusic.setYear(MiscUtils.toInt(data));
			} else if ("SongName".equals(localName)) {
				currentMusic.setName(data);
			} else if ("FlowersCount".equals(localName)) {
				currentMusic.setCommentCount(MiscUtils.toInt(data));
			} else if ("ShitsCount".equals(localName)) {
				currentMusic.setShitCount(MiscUtils.toInt(data));
			} else if ("NewsShareCount".equals(localName)) {
				currentMusic.setFavoriteCount(MiscUtils.toInt(data));
			} else if ("MusicBasicPath".equals(localName)) {
				currentMusic.setCover(ImageSource.parse(data));
			} else if ("ThemePicPath100".equals(localName)) {
				currentMusic.setPoster(ImageSource.parse(data));
			} else if ("ThemePicPath200".equals(localName)) {
				currentMusic.setBackdrop(ImageSource.parse(data));
			} else if ("MusicTime".equals(localName)) {
				currentMusic.setTrackCount(MiscUtils.toInt(data));			
			} else if ("MusicSize".equals(localName)) {
				currentMusic.setPlayCount(MiscUtils.toInt(data));				
			} else if ("SongOrigin".equals(localName)) {
				currentMusic.setAlias(data);
			} else if ("ListenCount".equals(localName)) {
				currentMusic.setShareCount(MiscUtils.toInt(data));
			} else if ("ChorusID".equals(localName)) {
				currentMusic.setQuality(MiscUtils.toInt(data));
			} else if ("ChorusUserID".equals(localName)) {
				currentMusic.setRank(MiscUtils.toInt(data));
			} else if ("ChorusNick".equals(localName)) {
				currentMusic.setDirector(data);			
			} else if ("StartChorusHeadPicPath100".equals(localName)) {
				currentMusic.setTrailer(ImageSource.parse(data));
			} else if ("StartChorusHeadPicPath200".equals(localName)) {
				currentMusic.setThumbnail(ImageSource.parse(data));
			} else if ("IsChorus".equals(localName)) {				
				currentMusic.setHd(MiscUtils.toBoolean(data));			
			}
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
