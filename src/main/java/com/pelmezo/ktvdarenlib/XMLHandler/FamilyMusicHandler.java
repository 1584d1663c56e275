/*
 * Builds FamilyAlbumEntity objects from a SAX parse. A tagfamilymusic start tag creates the
 * current entity, the trimmed text of each child element goes by element name to one of its
 * setters, and the closing tag appends the entity to the list from getAlbums. A Total element sets
 * the count that getTotal returns, which stays -1 if none appears. startDocument must run first
 * because it creates the list, and a child start tag must come before any text because characters
 * writes into a buffer that only startElement creates.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.family.FamilyAlbumEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyMusicHandler extends DefaultHandler {

	private ArrayList<FamilyAlbumEntity> albums;
	private StringBuilder textBuffer;
	private FamilyAlbumEntity currentEntity;
	private int total = -1;

	public ArrayList<FamilyAlbumEntity> getAlbums() {
		return albums;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		albums = new ArrayList<FamilyAlbumEntity>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// After a parse an empty buffer is left in place, so characters on a reused handler does
		// not find it null.
		textBuffer = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The entity's own start tag does not clear the buffer; only child start tags do, so each
		// child's end tag reads the text since that child opened.
		if ("tagfamilymusic".equals(localName)) {
			currentEntity = new FamilyAlbumEntity();
		} else {
			if (textBuffer == null)
				textBuffer = new StringBuilder();
			else
				textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagfamilymusic".equals(localName)) {
			albums.add(currentEntity);
			currentEntity = null;
		} else {
			// Text of elements not named below is read here and then discarded.
			String text = textBuffer.toString().trim();
			// Total is checked before currentEntity is touched, so it can appear outside any
			// tagfamilymusic element, where currentEntity is null.
			if ("Total".equals(localName)) {
				total = MiscUtils.toInt(text);
			} else {
				if ("UserId".equals(localName)) {
					currentEntity.setAlbumNo(MiscUtils.toInt(text));
				} else if ("famid".equals(localName)) {
					currentEntity.setTitle(text);
				} else if ("UserNick".equals(localName)) {
					currentEntity.setCoverUrl(text);
				} else if ("MusicId".equals(localName)) {
					currentEntity.setPhotoCount(MiscUtils.toInt(text));
				} else if ("MusicName".equals(localName)) {
					currentEntity.setDescription(text);
				} else if ("ListenCount".equals(localName)) {
					currentEntity.setLikeCount(MiscUtils.toInt(text));
				} else if ("FlowerCount".equals(localName)) {
					currentEntity.setShareCount(MiscUtils.toInt(text));
				} else if ("ShitCount".equals(localName)) {
					currentEntity.setCommentCount(MiscUtils.toInt(text));
				} else if ("MusicSize".equals(localName)) {
					currentEntity.setSortOrder(MiscUtils.toInt(text));
				} else if ("MusicTime".equals(localName)) {
					currentEntity.setStatus(MiscUtils.toInt(text));
				} else if ("MusicMessage".equals(localName)) {
					currentEntity.setCreatorName(text);
				} else if ("HeadPicPath".equals(localName)) {
					// Image paths become ImageSource values through ImageSource.parse, while the
					// other fields are stored as text or converted with MiscUtils.toInt.
					currentEntity.setDetailImage(ImageSource.parse(text));
				} else if ("MusicFullPath".equals(localName)) {
					currentEntity.setCoverImage(ImageSource.parse(text));
				} else if ("MinPhotoUrl".equals(localName)) {
					currentEntity.setThumbnail(ImageSource.parse(text));
				} else if ("SongPhoto200".equals(localName)) {
					currentEntity.setLargeImage(ImageSource.parse(text));
				} else if ("ChorusID".equals(localName)) {
					currentEntity.setUploadCount(MiscUtils.toInt(text));
				} else if ("ChorusUserID".equals(localName)) {
					currentEntity.setPageSize(MiscUtils.toInt(text));
				} else if ("ChorusNick".equals(localName)) {
					currentEntity.setTag(text);
				} else if ("StartChorusUserHead100".equals(localName)) {
					currentEntity.setBannerImage(ImageSource.parse(text));
				} else if ("StartChorusUserHead200".equals(localName)) {
					currentEntity.setShareImage(ImageSource.parse(text));
				} else if ("IsChorus".equals(localName)) {
					// Any nonzero number, such as 1 or 2, marks the entity published, and 0 leaves
					// it false.
					currentEntity.setPublished(MiscUtils.toInt(text) != 0);
				} else if ("issystemset".equals(localName)) {
					currentEntity.setRank(MiscUtils.toInt(text));
				}
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}

}
