/*
 * Builds a list of ListingInfo records from a SAX stream. Each AccountCommonInfo element opens a
 * new record, the child elements inside it fill that record through the ListingInfo setters, and
 * its closing tag appends the record to accountList. A Total element, wherever it appears, sets
 * the total count. startElement empties the shared textBuffer and endElement reads it trimmed, so
 * each field's value is the text gathered since that field's own start tag. Callers read the
 * results through the two getters after parsing.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ListingInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AccountInfoHandler2 extends DefaultHandler {

    /**
     * Returns the list filled during the last parse; null before any document has started.
     */
    public ArrayList<ListingInfo> getAccountList() {
        return accountList;
    }

    public int getTotal() {
        return total;
    }

    private ArrayList<ListingInfo> accountList = null;
    /**
     * Stays -1 unless a Total element is seen.
     */
    private int total = -1;
    private ListingInfo currentAccount = null;
    private StringBuilder textBuffer;

    @Override
    public void startDocument() throws SAXException {
        // A fresh list per document, so records from an earlier parse with this handler are not
        // carried into the new one.
        accountList = new ArrayList<ListingInfo>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Returning here skips the buffer reset, because the record's container element holds no
        // value of its own.
        if ("AccountCommonInfo".equals(localName)) {
            currentAccount = new ListingInfo();
            return;
        }
        // The buffer is created on the first field element and afterwards only emptied, so one
        // buffer serves the whole parse.
        if (textBuffer == null) {
            textBuffer = new StringBuilder();
        } else {
            textBuffer.delete(0, textBuffer.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("AccountCommonInfo".equals(localName)) {
            // Clearing currentAccount after adding it means a field element outside any
            // AccountCommonInfo finds no record to fill.
            accountList.add(currentAccount);
            currentAccount = null;
            return;
        }
        // Trimming drops whitespace around the value inside the element, so " 42 " is read as 42.
        String text = textBuffer.toString().trim();
        if ("Total".equals(localName)) {
            // Checked before the record fields because Total goes into the handler itself, not
            // into currentAccount.
            total = MiscUtils.toInt(text);
            return;
        }
        if ("UserID".equals(localName)) {
            currentAccount.setType(MiscUtils.toInt(text));
            return;
        }
        if ("AccounNumber".equals(localName)) {
            currentAccount.setTitle(text);
            return;
        }
        if ("UserNickName".equals(localName)) {
            currentAccount.setSubtitle(text);
            return;
        }
        if ("UserTitle".equals(localName)) {
            currentAccount.setRemark(text);
            return;
        }
        if ("Point".equals(localName)) {
            currentAccount.setPriority(MiscUtils.toInt(text));
            return;
        }
        if ("Flower".equals(localName)) {
            currentAccount.setStartYear(MiscUtils.toInt(text));
            return;
        }
        if ("Shit".equals(localName)) {
            currentAccount.setEndYear(MiscUtils.toInt(text));
            return;
        }
        if ("Fans".equals(localName)) {
            currentAccount.setSortKey(MiscUtils.toInt(text));
            return;
        }
        if ("Attention".equals(localName)) {
            currentAccount.setLanguage(MiscUtils.toInt(text));
            return;
        }
        if ("Music".equals(localName)) {
            currentAccount.setGenreId(MiscUtils.toInt(text));
            return;
        }
        if ("Badge".equals(localName)) {
            currentAccount.setStatusCode(MiscUtils.toInt(text));
            return;
        }
        if ("Signature".equals(localName)) {
            currentAccount.setOwner(text);
            return;
        }
        if ("IsMyAttention".equals(localName)) {
            currentAccount.setSequence(MiscUtils.toInt(text));
            return;
        }
        if ("IsMyFan".equals(localName)) {
            currentAccount.setScore(MiscUtils.toInt(text));
            return;
        }
        if ("UserType".equals(localName)) {
            currentAccount.setRank(MiscUtils.toInt(text));
            return;
        }
        if ("IsMyBlackList".equals(localName)) {
            currentAccount.setTag(MiscUtils.toInt(text));
            return;
        }
        if ("HeadPicPath".equals(localName)) {
            // The image path text is turned into an ImageSource rather than stored as a string.
            currentAccount.setLogo(ImageSource.parse(text));
            return;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // One element's text may arrive in several calls; appending joins them before endElement
        // reads the buffer.
        textBuffer.append(ch, start, length);
    }

}
