/*
 * Collects FamilyBannerEntity objects from a SAX stream: each tagfamilybanner element starts a new
 * entity, the trimmed text of each child element is copied into it as that child ends, and the
 * entity is appended to the list when the banner closes. One text buffer is shared by all leaf
 * elements and cleared at each leaf start.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.family.FamilyBannerEntity;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyBannerHandler extends DefaultHandler {

    private ArrayList<FamilyBannerEntity> banners;

    private int currentIndex = -1;

    private FamilyBannerEntity currentBanner;

    private StringBuilder textBuffer;

    public ArrayList<FamilyBannerEntity> getBanners() {
        return banners;
    }

    @Override
    public void startDocument() throws SAXException {
        // The list is recreated at each document start, so a reused handler returns a fresh list
        // per parse while earlier lists keep their contents.
        banners = new ArrayList<FamilyBannerEntity>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // Replacing the buffer discards whatever text was left from the last element.
        textBuffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagfamilybanner".equals(localName)) {
            currentBanner = new FamilyBannerEntity();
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
        if ("tagfamilybanner".equals(localName)) {
            banners.add(currentBanner);
            // Known leaf elements must sit inside a tagfamilybanner, since currentBanner is null
            // outside one.
            currentBanner = null;
        } else {
            final String text = textBuffer.toString().trim();
            if ("famid".equals(localName)) {
                currentBanner.setTitle(text);
            } else if ("cuser".equals(localName)) {
                currentBanner.setSubtitle(text);
            } else if ("purl".equals(localName)) {
                currentBanner.setImage(ImageSource.parse(text));
            } else if ("createdate".equals(localName)) {
                currentBanner.setLinkUrl(text);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
    }

}
