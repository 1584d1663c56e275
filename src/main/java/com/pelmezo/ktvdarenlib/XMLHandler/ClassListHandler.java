/*
 * Builds two lists of Track objects from a SAX stream, one for entries under a bannerclass element
 * and one for entries under a normalclass element. startElement opens a list or a new Track, or
 * clears the shared text buffer for a leaf element; characters appends the leaf's text; endElement
 * either files the finished Track into the list chosen by listType or copies the trimmed leaf text
 * into one Track field. All matching uses localName, which SAX leaves empty when namespace
 * processing is off, so the parser must be namespace-aware. The two flags let a caller check that
 * the parse both began and reached the document end.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.Track;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ClassListHandler extends DefaultHandler {
    /**
     * Both lists stay null until their section element starts, so a getter returns null, not an
     * empty list, when that section is absent.
     */
    private List<Track> bannerList;

    private List<Track> normalList;

    /**
     * Replaced at each bzclass start and not cleared after it is filed, so leaf values always land
     * on the most recently opened Track.
     */
    private Track currentClass;

    private StringBuilder textBuffer;

    private boolean documentStarted;

    private boolean documentEnded;

    // 0 = inside bannerclass, 1 = inside normalclass
    private int listType = -1;

    public void characters(char[] ch, int start, int length) throws SAXException {
        // One element's text may arrive in several chunks, so it is appended here and read only
        // once the element ends.
        this.textBuffer.append(ch, start, length);
    }

    public void endDocument() throws SAXException {
        this.documentEnded = true;
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("bannerclass".equals(localName)) {
            // container element, nothing to store
        } else if ("normalclass".equals(localName)) {
            // container element, nothing to store
        } else if ("bzclass".equals(localName)) {
            // listType comes from the last section element opened; a bzclass seen before any
            // section (listType -1) falls to default and is dropped.
            switch (listType) {
                case 0:
                    bannerList.add(currentClass);
                    break;
                case 1:
                    normalList.add(currentClass);
                    break;
                default:
                    break;
            }
        } else {
            // Trimming strips the indentation and newlines the XML layout puts around a value, so
            // "  12\n" becomes "12" before conversion.
            final String text = this.textBuffer.toString().trim();

            if ("classid".equals(localName)) {
                currentClass.setSongId(MiscUtils.toInt(text));
            } else if ("classname".equals(localName)) {
                currentClass.setTitle(text);
            } else if ("classbigimage".equals(localName)) {
                currentClass.setCover(ImageSource.parse(text));
            } else if ("classbigimagesize".equals(localName)) {
                // The pattern is a regular expression, so the asterisk is escaped to match a
                // literal '*'; a value such as 640*320 is split at that character.
                currentClass.setFrameIndexes(MiscUtils.splitToInts(text, "\\*"));
            } else if ("classnormalimage".equals(localName)) {
                currentClass.setBanner(ImageSource.parse(text));
            } else if ("classnormalimagesize".equals(localName)) {
                currentClass.setFrameTimes(MiscUtils.splitToInts(text, "\\*"));
            } else if ("classdetailbigimage".equals(localName)) {
                currentClass.setPreview(ImageSource.parse(text));
            } else if ("classdetailbigsize".equals(localName)) {
                currentClass.setFrameSizes(MiscUtils.splitToInts(text, "\\*"));
            } else if ("classremark".equals(localName)) {
                currentClass.setArtist(text);
            } else if ("classremarkurl".equals(localName)) {
                currentClass.setAlbum(text);
            } else if ("classdirtype".equals(localName)) {
                currentClass.setDuration(MiscUtils.toInt(text));
            } else if ("istop".equals(localName)) {
                currentClass.setFavorite(MiscUtils.toBoolean(text));
            } else if ("showstyle".equals(localName)) {
                currentClass.setPlays(MiscUtils.toInt(text));
            } else if ("pid".equals(localName)) {
                currentClass.setRating(MiscUtils.toInt(text));
            } else if ("tiaojian".equals(localName)) {
                currentClass.setLyricsUrl(text);
            } else if ("tiaojianval".equals(localName)) {
                currentClass.setLyricsPath(text);
            }
        }
    }

    public List<Track> getBannerList() {
        return bannerList;
    }

    public List<Track> getNormalList() {
        return normalList;
    }

    public boolean isDocumentStarted() {
        return documentStarted;
    }

    public boolean isDocumentEnded() {
        return documentEnded;
    }

    public void startDocument() throws SAXException {
        this.documentStarted = true;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("bannerclass".equals(localName)) {
            bannerList = new ArrayList<Track>();
            listType = 0;
        } else if ("normalclass".equals(localName)) {
            this.normalList = new ArrayList<Track>();
            listType = 1;
        } else if ("bzclass".equals(localName)) {
            this.currentClass = new Track();
        } else {
            // The buffer is made at the first non-container element and reused after that;
            // clearing it here keeps the previous leaf's text out of this one.
            if (textBuffer == null) {
                this.textBuffer = new StringBuilder();
            } else {
                textBuffer.delete(0, textBuffer.length());
            }
        }
    }

}
