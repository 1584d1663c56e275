/*
 * Collects system remarks as ChannelInfo objects, one for each tagSystemInfoRemark element, and
 * records the SystemInfoRemarkTotal value. startElement records the current element name and opens
 * a new ChannelInfo on tagSystemInfoRemark. characters acts on each text chunk as it arrives,
 * matched against that name, and endElement clears the name and appends the finished remark. No
 * text buffer is used, so each chunk is handled on its own.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SystemInfoRemarkHandler extends DefaultHandler {
    private ArrayList<ChannelInfo> remarks = null;
    /**
     * Holds the name of the most recent start tag; it is reset in endElement, so text after
     * a closing tag is not matched to that name.
     */
    private String currElemValue = "";
    /**
     * Stays -1 until SystemInfoRemarkTotal text is seen.
     */
    private int total = -1;
    private ChannelInfo currentRemark = null;

    public ArrayList<ChannelInfo> getRemarks() {
        return remarks;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void startDocument() throws SAXException {
        remarks = new ArrayList<ChannelInfo>();
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        currElemValue = localName;
        if (currElemValue.equals("tagSystemInfoRemark")) {
            currentRemark = new ChannelInfo();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Clearing the name first means trailing whitespace after any end tag falls through every
        // check in characters.
        currElemValue = "";
        if ("tagSystemInfoRemark".equals(localName)) {
            remarks.add(currentRemark);
        }
    }

    @Override
    public void characters(char[] buffer, int start, int length)
            throws SAXException {
        String value = new String(buffer, start, length);
        if (currElemValue.equals("SystemInfoRemarkTotal")) {
            // Only the text of this one chunk is parsed; non-numeric text throws
            // NumberFormatException out of the parse.
            total = Integer.valueOf(value);
        }
        if (currElemValue.equals("CommentsID")) {
            currentRemark.setId(Integer.valueOf(value));
        }
        if (currElemValue.equals("CommentsContent")) {
            String name = currentRemark.getName();
            // Text chunks are concatenated onto any earlier value, with null treated as empty, so
            // content split across callbacks stays whole.
            currentRemark.setName( (name == null ? "" : name) + value);
        }
        if (currElemValue.equals("PublishUserID")) {
            currentRemark.setLevel(Integer.valueOf(value));
        }
        if (currElemValue.equals("PublishUserName")) {
            String name = currentRemark.getDesc();
            currentRemark.setDesc( (name == null ? "" : name) + value);
        }
        if (currElemValue.equals("CommentsPublishTime")) {
            // This field and the head picture below are assigned from the current chunk, so each
            // later chunk for the same element replaces the earlier one.
            currentRemark.setAvatarUrl(value);
        }
        if (currElemValue.equals("HeadPicPath")) {
            currentRemark.setUser(ImageSource.parse(value));
        }
        if (currElemValue.equals("CommentsReplyCount")) {
            currentRemark.setCount(Integer.valueOf(value));
        }
    }
}
