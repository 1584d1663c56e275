/*
 * Builds a list of ChannelInfo2 records from a music search response read by SAX. Each
 * tagMusicbyMusicName element starts a record, and its closing tag appends the record to
 * musicList. The child elements in between set the record's fields through its setters: image
 * paths are parsed into ImageSource values, and counts are parsed with MiscUtils.toInt.
 * startElement empties the shared textBuffer and endElement reads it trimmed, so each field sees
 * only the text since its own start tag. A Total element sets the count returned by getTotal.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChannelInfo2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MusicSearchHandler extends DefaultHandler {

    /**
     * Returns the list filled by the last parse; null before any document has started.
     */
    public ArrayList<ChannelInfo2> getMusicList() {
        return musicList;
    }

    public int getTotal() {
        return total;
    }

    private ArrayList<ChannelInfo2> musicList = null;
    /**
     * -1 means no Total element was seen.
     */
    private int total = -1;
    private ChannelInfo2 currentMusic = null;
    private StringBuilder textBuffer;

    @Override
    public void startDocument() throws SAXException {
        // A new list per document keeps records from separate parses apart.
        musicList = new ArrayList<ChannelInfo2>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        // Unlike the other handlers' record tags, this branch does not return early, so the buffer
        // is emptied at the record's start as well.
        if ("tagMusicbyMusicName".equals(localName)) {
            currentMusic = new ChannelInfo2();
        }
        // Created once on the first element and afterwards only emptied.
        if (textBuffer == null) {
            textBuffer = new StringBuilder();
        } else {
            textBuffer.delete(0, textBuffer.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("tagMusicbyMusicName".equals(localName)) {
            // Returning before the buffer is read means the record's own text is never parsed as a
            // field.
            musicList.add(currentMusic);
            return;
        }
        // Trimming removes whitespace around the value inside the element; for example, " 12 "
        // gives 12.
        String text = textBuffer.toString().trim();
        if ("Total".equals(localName)) {
            total = MiscUtils.toInt(text);
            return;
        }
        if ("UserId".equals(localName)) {
            currentMusic.setLevel(MiscUtils.toInt(text));
            return;
        }
        if ("UserNick".equals(localName)) {
            currentMusic.setLabel(text);
            return;
        }
        if ("MusicId".equals(localName)) {
            currentMusic.setWeight(MiscUtils.toInt(text));
            return;
        }
        if ("MusicName".equals(localName)) {
            currentMusic.setHint(text);
            return;
        }
        if ("ListenCount".equals(localName)) {
            currentMusic.setMinAge(MiscUtils.toInt(text));
            return;
        }
        if ("FlowerCount".equals(localName)) {
            currentMusic.setMaxAge(MiscUtils.toInt(text));
            return;
        }
        if ("ShitCount".equals(localName)) {
            currentMusic.setRetryCount(MiscUtils.toInt(text));
            return;
        }
        if ("MusicBasicPath".equals(localName)) {
            currentMusic.setListIcon(ImageSource.parse(text));
            return;
        }
        if ("MusicSize".equals(localName)) {
            currentMusic.setOrderNo(MiscUtils.toInt(text));
            return;
        }
        if ("MusicTime".equals(localName)) {
            currentMusic.setGroupId(MiscUtils.toInt(text));
            return;
        }
        if ("MusicMessage".equals(localName)) {
            currentMusic.setGroupName(text);
            return;
        }
        if ("ChorusID".equals(localName)) {
            currentMusic.setTimeoutSec(MiscUtils.toInt(text));
            return;
        }
        if ("ChorusUserID".equals(localName)) {
            currentMusic.setDelay(MiscUtils.toInt(text));
            return;
        }
        if ("ChorusNick".equals(localName)) {
            // Appends to any remote key already set, so two ChorusNick elements in one record, "A"
            // and "B", give "AB". A null key is treated as empty, because Java string
            // concatenation would otherwise insert the text "null".
            String nick = currentMusic.getRemoteKey();
            if (nick == null) {
                nick = "";
            }
            currentMusic.setRemoteKey(nick + text);
            return;
        }
        if ("StartChorusUserHead100".equals(localName)) {
            currentMusic.setFooterImage(ImageSource.parse(text));
            return;
        }
        if ("StartChorusUserHead200".equals(localName)) {
            currentMusic.setHeaderImage(ImageSource.parse(text));
            return;
        }
        if ("IsChorus".equals(localName)) {
            currentMusic.setEnabled(MiscUtils.toBoolean(text));
            return;
        }
        if ("ThemePicPath100".equals(localName)) {
            currentMusic.setThumbIcon(ImageSource.parse(text));
            return;
        }
        if ("ThemePicPath200".equals(localName)) {
            currentMusic.setBadgeIcon(ImageSource.parse(text));
            return;
        }
        if ("ThemePicPath".equals(localName)) {
            currentMusic.setDetailIcon(ImageSource.parse(text));
            return;
        }
        if ("UserHead".equals(localName)) {
            currentMusic.setHomeIcon(ImageSource.parse(text));
            return;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Joins text that arrives in several chunks for one element.
        textBuffer.append(ch, start, length);
    }

}
