/*
 * Extracts the latest friend-circle entry (its add time and file path) plus the total count.
 * AddTime and FilePath text is kept in fields until tagGetLastFriendTime closes. At that point the
 * time is reformatted into description, the path goes into extra and its file name into name. A
 * missing or unparsable time sets the result to null. The text buffer is created lazily at the
 * first start tag that is not a record tag.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.TextInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LastFriendTimeHandler extends DefaultHandler {
	
	private TextInfo lastFriendTime = null;
	private StringBuilder textBuffer;
	private int total = -1;
	/**
	 * These are never reset between records, so a later record without AddTime or FilePath reuses
	 * the earlier value.
	 */
	private String addTime;
	private String filePath;

	/**
	 * 获取最新一条朋友圈数据
	 */
	public TextInfo getLastFriendTime() {
		return lastFriendTime;
	}

	/**
	 * 获取朋友圈总项数
	 */
	public int getTotal() {
		return total;
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("tagGetLastFriendTime".equals(localName)) {
			lastFriendTime = new TextInfo();
		} else {
			if (null == textBuffer) {
				textBuffer = new StringBuilder();
			} else {
				textBuffer.delete(0, textBuffer.length());
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("tagGetLastFriendTime".equals(localName)) {
			if(!MiscUtils.isEmptyString(addTime, false)) {
				// The input pattern uses slashes and a space; the output adds a 'T', milliseconds
				// and a numeric zone offset, both formatted in the default time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				try {
					Date d = sdf.parse(addTime);
					SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
					String orgDateStr = isoFormat.format(d);
					lastFriendTime.setDescription(orgDateStr);
				} catch (ParseException e) {
					e.printStackTrace();
					// On a parse failure, the entry is discarded and the path is not examined.
					lastFriendTime = null;
					return;
				}
				
				if (!MiscUtils.isEmptyString(filePath, false)) {
					lastFriendTime.setExtra(filePath);
					// file name is the part after the last '/'
					int id = filePath.lastIndexOf("/");
					// For "a/b/c.jpg" the last slash is at 3, so name becomes "c.jpg"; a path
					// without a slash leaves name unchanged, and one ending in "/" gives an empty
					// name.
					if (id >= 0 && id < filePath.length()) {
						lastFriendTime.setName(filePath.substring(id + 1));
					}
				} else {
					lastFriendTime.setExtra(null);
					lastFriendTime.setName(null);
				}
			} else {
				lastFriendTime = null;
			}
		} else {
			String valueStr = textBuffer.toString().trim();
			
			if ("total".equals(localName)) {
				// Integer.valueOf throws NumberFormatException if the trimmed text is not an
				// integer.
				total = Integer.valueOf(valueStr);
			}
			
			if ("AddTime".equals(localName)) {
				addTime = valueStr;
			}			
			
			if ("FilePath".equals(localName)) {
				filePath = valueStr;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}

}
