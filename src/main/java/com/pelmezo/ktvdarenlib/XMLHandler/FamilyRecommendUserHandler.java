/*
 * Collects FamilyRecommendUserEntity objects from a SAX stream, one per tagrecuser element; of the
 * child elements only userno is read, and its trimmed text becomes the user id. Other child
 * elements still clear and fill the shared text buffer but are otherwise ignored.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.family.FamilyRecommendUserEntity;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyRecommendUserHandler extends DefaultHandler {

    private ArrayList<FamilyRecommendUserEntity> recommendUsers;

    private FamilyRecommendUserEntity currentUser;

    private StringBuilder textBuffer;

    public ArrayList<FamilyRecommendUserEntity> getRecommendUsers() {
        return recommendUsers;
    }

    @Override
    public void startDocument() throws SAXException {
        recommendUsers = new ArrayList<FamilyRecommendUserEntity>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        // The new buffer drops leftover text from the final element once the document ends.
        textBuffer = new StringBuilder();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if ("tagrecuser".equals(localName)) {
            currentUser = new FamilyRecommendUserEntity();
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
        if ("tagrecuser".equals(localName)) {
            recommendUsers.add(currentUser);
            // Cleared after filing, so a userno element is expected only inside a tagrecuser.
            currentUser = null;
        } else {
            final String text = this.textBuffer.toString().trim();
            if ("userno".equals(localName)) {
                // The id is kept as text, so leading zeros or non-numeric values pass through
                // unchanged.
                currentUser.setUserId(text);
            }
        }

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        this.textBuffer.append(ch, start, length);
    }

}
