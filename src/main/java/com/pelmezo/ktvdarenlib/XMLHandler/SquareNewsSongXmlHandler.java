/*
 * Parses published-song entries into MediaDetail objects and a total count. Each item element
 * creates a new MediaDetail. Any other start tag creates or clears the text buffer, and when a
 * leaf closes its trimmed text is mapped onto the current detail by element name. The detail is
 * added when its item element closes. startDocument makes a fresh list, and endDocument drops the
 * buffer and current item but keeps the list for getSongs.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SquareNewsSongXmlHandler extends DefaultHandler {

	private StringBuilder text;

	private MediaDetail currentSong=null;
	private ArrayList<MediaDetail> songs=null;
	/**
	 * Stays -1 unless a Total element closes.
	 */
	private int total=-1;

	public ArrayList<MediaDetail> getSongs() {
		return songs;
	}
	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		songs= new ArrayList<MediaDetail>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		text=null;
		currentSong=null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// The item start tag does not touch the buffer, and its end tag does not read it, so only
		// leaf elements use the text.
		if ("tagSquareNewsSongPublish".equals(localName)) {
			currentSong = new MediaDetail();
		} else {
			if (text == null) {
				text = new StringBuilder();
			} else {
				text.delete(0, text.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("tagSquareNewsSongPublish".equals(localName)) {
			// Leaf elements close before their item, so the detail is complete when it is added.
			songs.add(currentSong);
		} else {
			String val=text.toString().trim();
			if ("Total".equals(localName)) {
				// Total needs no current item, so it may appear outside any song element.
				total=MiscUtils.toInt(val);
			} else if ("NewsID".equals(localName)) {
				currentSong.setNewsId(MiscUtils.toInt(val));
			} else if ("NewsActorID".equals(localName)) {
				currentSong.setActorId(MiscUtils.toInt(val));
			} else if ("HeadPicPath".equals(localName)) {
				currentSong.setLogo(ImageSource.parse(val));
			} else if ("NewsActorName".equals(localName)) {
				// The actor name is stored as received, with no HTML unescaping in this handler.
				currentSong.setActorName(val);
			} else if ("SongID".equals(localName)) {
				currentSong.setYear(MiscUtils.toInt(val));
			} else if ("SongName".equals(localName)) {
				currentSong.setName(val);
			} else if ("FlowersCount".equals(localName)) {
				currentSong.setCommentCount(MiscUtils.toInt(val));
			} else if ("ShitsCount".equals(localName)) {
				currentSong.setShitCount(MiscUtils.toInt(val));
			} else if ("NewsShareCount".equals(localName)) {
				currentSong.setFavoriteCount(MiscUtils.toInt(val));
			} else if ("ThemePicPath".equals(localName)) {
				// Each image path is turned into an ImageSource through ImageSource.parse before
				// it is stored.
				currentSong.setPoster(ImageSource.parse(val));
			} else if ("ListenCount".equals(localName)) {
				currentSong.setShareCount(MiscUtils.toInt(val));
			} else if ("MusicTime".equals(localName)) {
				currentSong.setTrackCount(MiscUtils.toInt(val));
			} else if ("MusicSize".equals(localName)) {
				currentSong.setPlayCount(MiscUtils.toInt(val));
			} else if ("SongOrigin".equals(localName)) {
				currentSong.setAlias(val);
			} else if ("MusicBasicPath".equals(localName)) {
				currentSong.setCover(ImageSource.parse(val));
			} else if ("IsChorus".equals(localName)) {
				currentSong.setHd(MiscUtils.toBoolean(val));
			} else if ("ChorusID".equals(localName)) {
				currentSong.setQuality(MiscUtils.toInt(val));
			} else if ("ChorusUserID".equals(localName)) {
				currentSong.setRank(MiscUtils.toInt(val));
			} else if ("ChorusNick".equals(localName)) {
				currentSong.setDirector(val);
			} else if ("StartChorusUserHead100".equals(localName)) {
				currentSong.setTrailer(ImageSource.parse(val));
			} else if ("StartChorusUserHead200".equals(localName)) {
				currentSong.setThumbnail(ImageSource.parse(val));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
