/*
 * Parses a square-news comment feed into MediaDetail objects and a total count. Each item element
 * creates a new MediaDetail and empties two scratch lists. Reply-name and reply-content elements
 * inside the item append to those lists, and other leaf elements set fields on the current detail
 * when they close. When the item closes, names and contents are paired by index into two arrays
 * stored on the detail, and then the detail is added to the results. The text buffer is cleared at
 * every start tag, and endDocument drops the buffer, the scratch lists and the current item while
 * keeping the results.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MediaDetail;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.apache.commons.lang3.StringEscapeUtils;

public class SquareNewsCommentXmlHandler extends DefaultHandler {

	private StringBuilder text;

	private ArrayList<MediaDetail> comments=null;
	private int total=-1;

	private MediaDetail currentComment=null;
	/**
	 * Reply contents of the current item in document order. The list is reused and cleared for
	 * each item rather than reallocated.
	 */
	private ArrayList<String> commentContents;
	/**
	 * Reply author names of the current item in document order; index i matches index i of
	 * commentContents.
	 */
	private ArrayList<String> commentNames;

	public ArrayList<MediaDetail> getComments() {
		return comments;
	}
	public int getTotal() {
		return total;
	}

	@Override
	public void startDocument() throws SAXException {
		comments= new ArrayList<MediaDetail>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		text=null;
		commentContents=null;
		commentNames=null;
		currentComment=null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("tagSquareNewsComment".equals(localName)) {
			currentComment = new MediaDetail();
			if (commentContents == null) {
				commentContents = new ArrayList<String>();
			} else {
				commentContents.clear();
			}
			if (commentNames == null) {
				commentNames = new ArrayList<String>();
			} else {
				commentNames.clear();
			}
		}
		if (text == null) {
			text = new StringBuilder();
		} else {
			text.delete(0, text.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if ("tagSquareNewsComment".equals(localName)) {
			if (commentContents != null && commentNames != null) {
				// Only complete pairs are kept. With 3 names and 2 contents, len is 2 and the
				// third name is dropped. With len 0 neither array is set.
				int len=Math.min(commentContents.size(), commentNames.size());
				if (len > 0) {
					String[] contents = new String[len];
					String[] names = new String[len];
					for (int i = 0; i < len; i++) {
						names[i] = commentNames.get(i);
						contents[i] = commentContents.get(i);
					}
					// Contents go to the audio-track array and names to the subtitle array, each
					// index from the same reply.
					currentComment.setAudioTracks(contents);
					currentComment.setSubtitles(names);
				}
			}
			// An item is added even if it has no replies.
			comments.add(currentComment);
		}
		// This runs for every end tag, the item's own end tag included. That tag matches no leaf
		// name below, so nothing else happens for it.
		String val=text.toString().trim();
		if ("Total".equals(localName)) {
			// total stays -1 unless a Total element closes; it does not depend on a current item.
			total=MiscUtils.toInt(val);
		} else if ("NewsID".equals(localName)) {
			currentComment.setNewsId(MiscUtils.toInt(val));
		} else if ("NewsType".equals(localName)) {
			currentComment.setNewsType(MiscUtils.toInt(val));
		} else if ("NewsContent".equals(localName)) {
			currentComment.setContent(val);
		} else if ("NewsActorID".equals(localName)) {
			currentComment.setActorId(MiscUtils.toInt(val));
		} else if ("NewsActorHeadPic200".equals(localName)) {
			currentComment.setBanner(ImageSource.parse(val));
		} else if ("NewsActorHeadPic100".equals(localName)) {
			// Both head-picture elements set the logo, so the one that closes later wins.
			currentComment.setLogo(ImageSource.parse(val));
		} else if ("NewsActorHeadPic".equals(localName)) {
			currentComment.setLogo(ImageSource.parse(val));
		} else if ("NewsActorName".equals(localName)) {
			if (val != null) {
				// Decoding twice undoes double encoding: "&amp;amp;" becomes "&amp;" after the
				// first pass and "&" after the second.
				val = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(val));
			}
			currentComment.setActorName(val);
		} else if ("Newsdatediff".equals(localName)) {
			currentComment.setDateDiff(val);
		} else if ("SongID".equals(localName)) {
			currentComment.setYear(MiscUtils.toInt(val));
		} else if ("SongName".equals(localName)) {
			currentComment.setName(val);
		} else if ("FlowersCount".equals(localName)) {
			currentComment.setCommentCount(MiscUtils.toInt(val));
		} else if ("ShitsCount".equals(localName)) {
			currentComment.setShitCount(MiscUtils.toInt(val));
		} else if ("NewsShareCount".equals(localName)) {
			currentComment.setFavoriteCount(MiscUtils.toInt(val));
		} else if ("ThemePicPath100".equals(localName)) {
			currentComment.setPoster(ImageSource.parse(val));
		} else if ("ThemePicPath200".equals(localName)) {
			currentComment.setBackdrop(ImageSource.parse(val));
		} else if ("MusicTime".equals(localName)) {
			currentComment.setTrackCount(MiscUtils.toInt(val));
		} else if ("MusicSize".equals(localName)) {
			currentComment.setPlayCount(MiscUtils.toInt(val));
		} else if ("NewsReMarkerName".equals(localName)) {
			// Pairing relies on names and contents arriving in the same order, since endElement
			// joins them only by position.
			commentNames.add(val);
		} else if ("NewsReMarkeContent".equals(localName)) {
			commentContents.add(val);
		} else if ("NewsReMarkeTotal".equals(localName)) {
			currentComment.setDislikeCount(MiscUtils.toInt(val));
		} else if ("SongOrigin".equals(localName)) {
			currentComment.setAlias(val);
		} else if ("ListenCount".equals(localName)) {
			currentComment.setShareCount(MiscUtils.toInt(val));
		} else if ("MusicBasicPath".equals(localName)) {
			currentComment.setCover(ImageSource.parse(val));
		} else if ("IsChorus".equals(localName)) {
			currentComment.setHd(MiscUtils.toBoolean(val));
		} else if ("ChorusID".equals(localName)) {
			currentComment.setQuality(MiscUtils.toInt(val));
		} else if ("ChorusUserID".equals(localName)) {
			currentComment.setRank(MiscUtils.toInt(val));
		} else if ("ChorusNick".equals(localName)) {
			if (val != null) {
				val = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(val));
			}
			currentComment.setDirector(val);
		} else if ("StartChorusUserHead100".equals(localName)) {
			currentComment.setTrailer(ImageSource.parse(val));
		} else if ("StartChorusUserHead200".equals(localName)) {
			currentComment.setThumbnail(ImageSource.parse(val));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}
}
