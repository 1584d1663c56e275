/*
 * Builds a list of UserPhotoAlbumEntity objects from a SAX stream, one per tagfampic element,
 * copying the trimmed text of each child element into the album as that child ends. Leaf text goes
 * into a shared buffer that is cleared at the start of each non-tagfampic element and read in
 * endElement.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyPhotoHandler extends DefaultHandler {

    private ArrayList<UserPhotoAlbumEntity> albums;

    private UserPhotoAlbumEntity currentAlbum;

    private StringBuilder textBuffer;

    private int total = 0;

    private List<String> tags;

    public ArrayList<UserPhotoAlbumEntity> getAlbums() {
        return albums;
    }

    @Override
    public void startDocument() throws SAXException {
        // A fresh list per parse; a list returned by an earlier getAlbums call is left as it was.
        albums = new ArrayList<UserPhotoAlbumEntity>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // With the buffer nulled, a later parse on this handler makes a new one at its first
        // non-tagfampic element, as startElement allows for null.
        textBuffer = null;
        tags = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagfampic".equals(localName)) {
            currentAlbum = new UserPhotoAlbumEntity();
            if (tags == null) {
                tags = new ArrayList<String>();
            } else
                tags.clear();
        } else {
            if (textBuffer == null) {
                this.textBuffer = new StringBuilder();
            } else {
                textBuffer.delete(0, textBuffer.length());
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("tagfampic")) {
            albums.add(currentAlbum);
            currentAlbum = null;
        } else {
            final String text = textBuffer.toString().trim();
            if ("fampictotal".equals(localName)) {
                this.total = MiscUtils.toInt(text);
            } else if ("famid".equals(localName)) {
                currentAlbum.setDescription(text);
            } else if ("fampicid".equals(localName)) {
                currentAlbum.setSortOrder(MiscUtils.toInt(text));
            } else if ("minpurl".equals(localName)) {
                // The two image elements go through ImageSource.parse, while udate below is stored
                // as its raw trimmed text with no date parsing.
                currentAlbum.setCoverPath(ImageSource.parse(text));
            } else if ("maxpurl".equals(localName)) {
                currentAlbum.setThumbPath(ImageSource.parse(text));
            } else if ("udate".equals(localName)) {
                currentAlbum.setCreateTime(text);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Assumes the buffer exists, which holds once any non-tagfampic element, such as the root,
        // has started.
        textBuffer.append(ch, start, length);
    }

}
