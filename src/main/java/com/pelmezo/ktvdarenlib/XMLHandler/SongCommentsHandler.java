/*
 * Converts a song-comment feed into ChannelInfo objects, one for each tagSongComments element,
 * plus the total from MusicReMarkTotal. Child start tags empty a shared text buffer, characters
 * appends into it, and endElement maps the trimmed text onto the current comment by element name.
 * Comment text is HTML-unescaped, and the head picture path goes through ImageSource.parse. The
 * list is created in startDocument, and endDocument releases only the buffer.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SongCommentsHandler extends DefaultHandler {
    private ArrayList<ChannelInfo> comments = null;
    /**
     * Stays -1 unless a MusicReMarkTotal element is parsed.
     */
    private int totalCount = -1;
    private ChannelInfo currentComment = null;
    private StringBuilder textBuffer;

    public ArrayList<ChannelInfo> getComments() {
        return comments;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public void startDocument() throws SAXException {
        comments = new ArrayList<ChannelInfo>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        textBuffer = null;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // The buffer is left alone here because the end of tagSongComments never reads it.
        if ("tagSongComments".equals(localName)) {
            currentComment = new ChannelInfo();
        } else if (textBuffer == null) {
            textBuffer = new StringBuilder();
        } else {
            textBuffer.delete(0, textBuffer.length());
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("tagSongComments".equals(localName)) {
            comments.add(currentComment);
            currentComment = null;
        } else {
            // The trim removes surrounding whitespace; Integer.valueOf calls below throw
            // NumberFormatException on empty or non-numeric text, which ends the parse.
            String currElemValue = textBuffer.toString().trim();
            if ("MusicReMarkTotal".equals(localName)) {
                totalCount = Integer.valueOf(currElemValue);
            } else if ("CommentsID".equals(localName)) {
                currentComment.setId(Integer.valueOf(currElemValue));
            } else if ("CommentsContent".equals(localName)) {
                String content = currentComment.getName();
                content = (content == null ? "" : content) + currElemValue;
                // Unescaping twice decodes text that was escaped twice, e.g. "&amp;lt;b&amp;gt;"
                // becomes "&lt;b&gt;" and then "<b>".
                currentComment.setName(StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(content)));
            } else if ("PublishUserID".equals(localName)) {
                currentComment.setLevel(Integer.valueOf(currElemValue));
            } else if ("PublishUserName".equals(localName)) {
                String name = currentComment.getDesc();
                // An earlier value is kept and extended, with null treated as empty.
                currentComment.setDesc( (name == null ? "" : name) + currElemValue);
            } else if ("CommentsPublishTime".equals(localName)) {
                currentComment.setAvatarUrl(currElemValue);
            } else if ("CommentsReplyCount".equals(localName)) {
                currentComment.setCount(Integer.valueOf(currElemValue));
            } else if ("HeadPicPath".equals(localName)) {
                currentComment.setUser(ImageSource.parse(currElemValue));
            }
        }
    }

    @Override
    public void characters(char[] chars, int offset, int length)
            throws SAXException {
        // Text can arrive in several chunks per element; appending keeps them together until
        // endElement reads the whole value.
        textBuffer.append(chars, offset, length);
    }
}
