/*
 * Reads a family member list from a SAX stream, building one Notice object per tagfamilyuser
 * element plus a separate total count. Each child's trimmed text is copied into the current Notice
 * when the child ends, with numeric fields converted through MiscUtils.toInt and the head image
 * through ImageSource.parse.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.Notice;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyUserListHandler extends DefaultHandler {
    private StringBuilder textBuffer;

    private Notice currentUser = null;

    private ArrayList<Notice> users = null;

    /**
     * Starts at -1 and is changed only by a total element, so -1 after parsing means no total
     * element was present.
     */
    private int total = -1;

    public ArrayList<Notice> getUsers() {
        return users;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void startDocument() throws SAXException {
        users = new ArrayList<Notice>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagfamilyuser".equals(localName)) {
            currentUser = new Notice();
        } else {
            // The buffer is made at the first non-member element and cleared at each later one, so
            // at a leaf's end it holds only that leaf's text.
            if (textBuffer == null) {
                this.textBuffer = new StringBuilder();
            } else {
                textBuffer.delete(0, textBuffer.length());
            }
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("tagfamilyuser".equals(localName)) {
            users.add(currentUser);
            currentUser = null;
        } else {
            final String text = this.textBuffer.toString().trim();
            // Matching is case-sensitive: only a lowercase total element sets the count, and it
            // may appear outside any tagfamilyuser since it does not touch currentUser.
            if ("total".equals(localName)) {
                this.total = MiscUtils.toInt(text);
            } else if ("familyid".equals(localName)) {
                currentUser.setCode(text);
            } else if ("UserNick".equals(localName)) {
                currentUser.setTitle(text);
            } else if ("userid".equals(localName)) {
                currentUser.setRemark(text);
            } else if ("ranksort".equals(localName)) {
                currentUser.setStatus(MiscUtils.toInt(text));
            } else if ("rankid".equals(localName)) {
                currentUser.setQuantity(MiscUtils.toInt(text));
            } else if ("UserHead".equals(localName)) {
                currentUser.setIcon(ImageSource.parse(text));
            } else if ("signature".equals(localName)) {
                currentUser.setSubtitle(text);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        this.textBuffer.append(ch, start, length);
    }

}
