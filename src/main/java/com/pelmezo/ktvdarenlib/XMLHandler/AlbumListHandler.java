/*
 * Turns a SAX event stream into a list of PhotoInfo objects, one for each tagAlbums element, in
 * document order. startDocument creates the list. startElement either begins a new PhotoInfo and
 * empties the URL list, or empties the shared text buffer for a child element. characters appends
 * text into that buffer, and endElement reads the trimmed text and stores it on the current
 * PhotoInfo according to the child's local name. When tagAlbums closes, the collected URLs become
 * an array and the object is appended; endDocument then drops the buffer and URL list, while the
 * result list stays readable through getAlbums.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.PhotoInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumListHandler extends DefaultHandler {
    /**
     * Stays null until startDocument runs, so getAlbums returns null if called before a parse.
     */
    private ArrayList<PhotoInfo> photoInfoList;
    private PhotoInfo currentPhotoInfo;
    /**
     * One buffer is shared by all child elements; it is emptied at each non-tagAlbums start tag,
     * so at a child's end tag it holds that child's text.
     */
    private StringBuilder textBuffer;
    /**
     * Reused from one album to the next and emptied at each tagAlbums start, so URLs never carry
     * over into the following album.
     */
    private List<String> albumUrls;
    private int albumCount = 0;

    public ArrayList<PhotoInfo> getAlbums() {
        return photoInfoList;
    }

    @Override
    public void startDocument() throws SAXException {
        photoInfoList = new ArrayList<PhotoInfo>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = null;
        albumUrls = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Names are compared against localName, so the parser must report local names
        // (namespace-aware SAX) for any branch here to match.
        if ("tagAlbums".equals(localName)) {
            currentPhotoInfo = new PhotoInfo();
            if (albumUrls == null) {
                albumUrls = new ArrayList<String>();
            } else {
                albumUrls.clear();
            }
        } else if (textBuffer == null) {
            textBuffer = new StringBuilder();
        } else {
            textBuffer.delete(0, textBuffer.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (localName.equals("tagAlbums")) {
            // The URLs are copied into a new array, so clearing the list for the next album leaves
            // this array intact; for example, three AlbumPhotoUrl elements give a length-3 array
            // in document order, and none gives null rather than an empty array.
            int size = albumUrls.size();
            if (size > 0) {
                String[] pics = new String[size];
                for (int j=0; j<size; j++) {
                    pics[j] = albumUrls.get(j);
                }
                currentPhotoInfo.setUrls(pics);
            } else {
                currentPhotoInfo.setUrls((String[])null);
            }
            photoInfoList.add(currentPhotoInfo);
            currentPhotoInfo = null;
        } else {
            // The trim drops the indentation and newlines that surround the value in
            // pretty-printed XML.
            String currElemValue = textBuffer.toString().trim();
            if ("AlbumCount".equals(localName)) {
                // Integer.valueOf throws NumberFormatException on empty or non-numeric text, and
                // that exception ends the parse.
                albumCount = Integer.valueOf(currElemValue);
            } else if ("AlbumId".equals(localName)) {
                currentPhotoInfo.setHeight(Integer.valueOf(currElemValue));
            } else if ("albumrownum".equals(localName)) {
                currentPhotoInfo.setWidth(Integer.valueOf(currElemValue));
            } else if ("UserID".equals(localName)) {
                currentPhotoInfo.setSize(Integer.valueOf(currElemValue));
            } else if ("AlbumName".equals(localName)) {
                String name = currentPhotoInfo.getThumbUrl();
                // Repeated elements within one album are concatenated, with a missing value
                // treated as empty; for example, AlbumName "ab" followed by "cd" is stored as
                // "abcd".
                currentPhotoInfo.setThumbUrl( (name == null ? "" : name) + currElemValue);
            } else if ("AlbumDesc".equals(localName)) {
                String name = currentPhotoInfo.getOriginUrl();
                currentPhotoInfo.setOriginUrl( (name == null ? "" : name) + currElemValue);
            } else if ("AlbumType".equals(localName)) {
                currentPhotoInfo.setLikes(Integer.valueOf(currElemValue));
            } else if ("PictureCount".equals(localName)) {
                currentPhotoInfo.setComments(Integer.valueOf(currElemValue));
            } else if ("VisibleType".equals(localName)) {
                currentPhotoInfo.setViews(Integer.valueOf(currElemValue));
            } else if ("Question".equals(localName)) {
                String name = currentPhotoInfo.getTitle();
                currentPhotoInfo.setTitle( (name == null ? "" : name) + currElemValue);
            } else if ("Answer".equals(localName)) {
                String name = currentPhotoInfo.getDescription();
                currentPhotoInfo.setDescription( (name == null ? "" : name) + currElemValue);
            } else if (localName.startsWith("AlbumPhotoUrl")) {
                albumUrls.add(currElemValue);
            }
        }
    }

    @Override
    public void characters(char[] chars, int offset, int length)
            throws SAXException {
        // SAX may split one element's text across several calls, so each chunk is appended rather
        // than assigned.
        textBuffer.append(chars, offset, length);
    }
}
