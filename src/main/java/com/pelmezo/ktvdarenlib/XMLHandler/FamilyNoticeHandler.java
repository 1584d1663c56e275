/*
 * Turns a SAX stream of tagfamilyboard elements into a list of FamilyNoticeEntity objects, filling
 * each from the trimmed text of its child elements as they end and appending it when the board
 * element closes. Leaf text is gathered in one buffer that each leaf start clears.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.family.FamilyNoticeEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyNoticeHandler extends DefaultHandler {

    private ArrayList<FamilyNoticeEntity> notices;

    private int currentIndex = -1;

    private FamilyNoticeEntity currentNotice;

    private StringBuilder textBuffer;

    public ArrayList<FamilyNoticeEntity> getNotices() {
        return notices;
    }

    @Override
    public void startDocument() throws SAXException {
        // Created at document start, so getNotices returns null before any parse and a fresh list
        // after each one.
        notices = new ArrayList<FamilyNoticeEntity>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagfamilyboard".equals(localName)) {
            currentNotice = new FamilyNoticeEntity();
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
        if ("tagfamilyboard".equals(localName)) {
            // The entity is added on close and the reference cleared, so known leaf elements must
            // appear inside a tagfamilyboard.
            notices.add(currentNotice);
            currentNotice = null;
        } else {
            final String text = textBuffer.toString().trim();
            // The name boradid is matched exactly as written; an element spelled any other way is
            // ignored.
            if ("boradid".equals(localName)) {
                currentNotice.setId(MiscUtils.toInt(text));
            } else if ("famid".equals(localName)) {
                currentNotice.setFamilyId(text);
            } else if ("content".equals(localName)) {
                currentNotice.setContent(text);
            } else if ("cdate".equals(localName)) {
                currentNotice.setDate(text);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        textBuffer.append(ch, start, length);
    }

}
