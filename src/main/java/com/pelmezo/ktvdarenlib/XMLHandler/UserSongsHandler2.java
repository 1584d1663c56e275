/*
 * Parses a user's song list into ZuopinEntity objects, one for each tagGetUserSongs element, and
 * records a UserMusicTotal count. Every start tag empties a shared text buffer, and
 * tagGetUserSongs also starts a new entity. characters appends text, and endElement converts the
 * trimmed text of each closing tag into the matching entity field through one else-if chain. The
 * closing tagGetUserSongs adds the entity to the list, which startDocument replaces.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ZuopinEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserSongsHandler2 extends DefaultHandler {
	private ArrayList<ZuopinEntity> songs = null;
	/**
	 * Stays -1 until a UserMusicTotal element closes, and startDocument does not reset it.
	 */
	private int total = -1;
	private ZuopinEntity currentSong = null;

	/**
	 * Built at the first start tag, emptied at later ones and set to null at endDocument, so the
	 * next parse builds a new one.
	 */
	private StringBuilder textBuffer;

	public ArrayList<ZuopinEntity> getSongs() {
		return songs;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		songs = new ArrayList<ZuopinEntity>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The buffer is emptied below even for tagGetUserSongs, so each child starts reading from
		// an empty buffer.
		if ("tagGetUserSongs".equals(localName)) {
			currentSong = new ZuopinEntity();
		}
		if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagGetUserSongs".equals(localName)) {
			// The entity is not cleared here; a new one is made only when the next tagGetUserSongs
			// opens.
			songs.add(currentSong);
		} else {
			String value = textBuffer.toString().trim();
			
			// UserMusicTotal updates the handler rather than the current song. Tag names are
			// compared whole with equals, so the order of the chain does not affect which branch
			// matches.
			if ("UserMusicTotal".equals(localName)) {
				total = MiscUtils.toInt(value);
			}else if ("UserID".equals(localName)) {
				// Ids, counts, times and lengths are converted with MiscUtils.toInt, and the
				// trimmed text is what gets converted.
				currentSong.setUserID(MiscUtils.toInt(value));
			}else if ("UserNickName".equals(localName)) {
				currentSong.setUserNickName(value);
			}else if ("UserHeadPic".equals(localName)) {
				// UserHeadPic is kept as a raw string, while HeadPicPath is wrapped with
				// ImageSource.parse.
				currentSong.setUserHeadPic(value);
			}else if ("SongID".equals(localName)) {
				currentSong.setSongID(MiscUtils.toInt(value));
			}else if ("SongName".equals(localName)) {
				currentSong.setSongName(value);
			}else if ("MusicPath".equals(localName)) {
				// MusicPath is stored as a plain string, while MusicBasicPath further down is
				// parsed into an ImageSource for setSongPath.
				currentSong.setMusicPath(value);
			}else if ("IsSongShare".equals(localName)) {
				currentSong.setIsSongShare(MiscUtils.toInt(value));
			}else if ("SongListenedCount".equals(localName)) {
				currentSong.setSongListenedCount(MiscUtils.toInt(value));
			}else if ("SongFlowersCount".equals(localName)) {
				currentSong.setSongFlowersCount(MiscUtils.toInt(value));
			}else if ("SongShitsCount".equals(localName)) {
				currentSong.setSongShitsCount(MiscUtils.toInt(value));
			}else if ("SongCommenttedCount".equals(localName)) {
				currentSong.setSongCommenttedCount(MiscUtils.toInt(value));
			}else if ("SongSharedCount".equals(localName)) {
				// The SongSharedCount tag feeds setSongShareCount.
				currentSong.setSongShareCount(MiscUtils.toInt(value));
			}else if ("SongCollectedCount".equals(localName)) {
				currentSong.setSongCollectedCount(MiscUtils.toInt(value));
			}else if ("SongPostTime".equals(localName)) {
				currentSong.setSongPostTime(value);
			}else if ("SongOrigin".equals(localName)) {
				currentSong.setSongOrigin(value);
			}else if ("MinPhotoPath".equals(localName)) {
				// MinPhotoPath, MaxPhotoPath, PictureBasicPath and SongPhoto200 are stored as raw
				// strings, while the ThemePicPath variants are parsed into ImageSource.
				currentSong.setMinPhotoPath(value);
			}else if ("MaxPhotoPath".equals(localName)) {
				currentSong.setMaxPhotoPath(value);
			}else if ("MusicTime".equals(localName)) {
				currentSong.setMusicTime(MiscUtils.toInt(value));
			}else if ("FileLength".equals(localName)) {
				currentSong.setFileLength(MiscUtils.toInt(value));
			}else if ("ListenCount".equals(localName)) {
				currentSong.setListenCount(MiscUtils.toInt(value));
			}else if ("PictureBasicPath".equals(localName)) {
				currentSong.setPictureBasicPath(value);
			}else if ("SongPhoto200".equals(localName)) {
				currentSong.setSongPhoto(value);
			}else if ("ChorusID".equals(localName)) {
				// ChorusID and ChorusUserID fill the chorus source fields, and ChorusNick fills
				// the chorus user's nickname.
				currentSong.setChorusSourceId(MiscUtils.toInt(value));
			}else if ("ChorusUserID".equals(localName)) {
				currentSong.setChorusSourceUserId(MiscUtils.toInt(value));
			}else if ("ChorusNick".equals(localName)) {
				currentSong.setChorusUserNickName(value);
			}else if ("StartChorusUserHead100".equals(localName)) {
				currentSong.setChorusUserHead100Path(ImageSource.parse(value));
			}else if ("StartChorusUserHead200".equals(localName)) {
				currentSong.setChorusUserHead200Path(ImageSource.parse(value));
			}else if ("IsChorus".equals(localName)) {
				// Only the exact trimmed text 1 makes the song a chorus; 0, empty text or true all
				// give false.
				currentSong.setIsChorus(value.trim().equals("1") ? true : false);
			}else if ("IsStickMusic".equals(localName)) {
				currentSong.setIsStickMusic(MiscUtils.toInt(value));
			}else if ("MusicBasicPath".equals(localName)) {
				currentSong.setSongPath(ImageSource.parse(value));
			}else if ("HeadPicPath".equals(localName)) {
				currentSong.setUserHeadPath(ImageSource.parse(value));
			}else if ("ThemePicPath100".equals(localName)) {
				currentSong.setSongPic100(ImageSource.parse(value));
			}else if ("ThemePicPath200".equals(localName)) {
				currentSong.setSongPic200(ImageSource.parse(value));
			}else if ("ThemePicPath".equals(localName)) {
				currentSong.setSongPic(ImageSource.parse(value));
			}
			
			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}
}
