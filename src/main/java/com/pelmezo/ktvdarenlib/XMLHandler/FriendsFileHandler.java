/*
 * Extracts a single TextInfo from a SAX stream: a tagFriendstxt element creates it, FileName text
 * accumulates into its extra field, Userid text accumulates in a local string parsed as the order,
 * and when tagFriendstxt closes, the path part after the last slash becomes the name. Instead of a
 * text buffer it tracks the current element name, and characters routes each chunk by that name.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.TextInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FriendsFileHandler extends DefaultHandler {
    /**
     * Reset to empty at every element end, so text that follows a child's end tag inside its
     * parent is not attributed to that child.
     */
    private String currentTag = "";

    private TextInfo result = null;

    private int index = -1;

    private String userId = "";

    public TextInfo getResult() {
        return result;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        currentTag = localName;
        if (currentTag.equals("tagFriendstxt")) {
            result = new TextInfo();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("tagFriendstxt".equals(localName)) {
            if (result.getExtra()!=null && !"".equals(result.getExtra().trim())){
                // the name is the part of the file path after the last '/'
                int lastIndex = result.getExtra().lastIndexOf("/");
                // For a path such as music/a.txt, lastIndex is 5 and the name becomes a.txt; with
                // no slash, lastIndex is -1 and the name is left unset, and a path ending in a
                // slash gives an empty name.
                if (lastIndex >= 0 && lastIndex< result.getExtra().length()) {
                    String name = result.getExtra().substring(lastIndex + 1);
                    result.setName(name);
                }
            }
        }
        if ("Userid".equals(localName)) {
            if (!"".equals(userId.trim())) {
                // Integer.valueOf throws NumberFormatException for text that is not a whole
                // number, and nothing catches it here, so it ends the parse.
                result.setOrder(Integer.valueOf(userId.trim()).intValue());
            }
            // Cleared so the next Userid element starts from an empty string.
            userId = "";
        }
        currentTag = "";
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String text = new String(ch, start, length);
        if (currentTag.equals("Userid")) {
            // Userid text is collected here and parsed as a whole integer when the element ends.
            userId += text;
        }
        if (currentTag.equals("FileName")) {
            String current = result.getExtra();
            // FileName text is not trimmed, so any surrounding whitespace stays in the stored
            // path.
            if (current == null) {
                current = "";
            }
            current += text;
            result.setExtra(current);

        }
    }
}
