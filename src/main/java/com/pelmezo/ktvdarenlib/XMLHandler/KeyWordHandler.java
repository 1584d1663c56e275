/*
 * Builds a list of TextHolder entries, one for each tagKeyWords element, and records the TotalNum
 * value. startElement remembers the current element name in currElemValue, empties keyWordText and
 * opens a new entry on tagKeyWords. characters then routes text by that name, and endElement
 * appends the finished entry and clears the name.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.TextHolder;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects keyword text across characters() callbacks and the reported total
 * from single characters() callbacks.
 */
public class KeyWordHandler extends DefaultHandler {
    private ArrayList<TextHolder> keyWords = null;
    private String currElemValue = "";
    /**
     * Stays -1 if no TotalNum element appears.
     */
    private int total = -1;
    private TextHolder currentKeyWord = null;
    private StringBuilder keyWordText = new StringBuilder();

    public ArrayList<TextHolder> getKeyWords() {
        return keyWords;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void startDocument() throws SAXException {
        keyWords = new ArrayList<TextHolder>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        currElemValue = localName;
        // Emptying at every start tag means each KeyWordName begins with no text left over from
        // the previous one.
        keyWordText.setLength(0);
        if (currElemValue.equals("tagKeyWords")) {
            currentKeyWord = new TextHolder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("tagKeyWords".equals(localName)) {
            keyWords.add(currentKeyWord);
        }
        // Clearing the name stops whitespace that follows a closing tag from being treated as that
        // element's text.
        currElemValue = "";
    }

    @Override
    public void characters(char[] buffer, int start, int length)
            throws SAXException {
        String value = new String(buffer, start, length);
        if (currElemValue.equals("KeyWordName")) {
            // The chunks are appended, so a keyword split across callbacks is kept whole.
            keyWordText.append(value);
            // setText receives the whole text gathered so far after each chunk, so the last call
            // leaves the complete keyword.
            currentKeyWord.setText(keyWordText.toString());
        }
        if (currElemValue.equals("TotalNum")) {
            total = Integer.valueOf(value);
        }
    }
}
