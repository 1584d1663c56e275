/*
 * Parses a list of forum topics and then splits them into sticky and normal groups. Each
 * get_bbs_title start element opens a MessageItem2, its leaf elements fill it on close, and the
 * closing get_bbs_title appends it to titles. The IsStick flag is kept in the item's read field,
 * and the two list getters filter on it, so they are meaningful only after parsing. Both getters
 * build a fresh list on every call and keep document order.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.model.MessageItem2;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * 用户发言 主题列表
 */
public class BbsTitleHandler extends DefaultHandler{
	/**用户发言 主题列表 */
	private ArrayList<MessageItem2> titles;
	/**用户发言 主题 */
	private MessageItem2 currentTitle;
	/**用户发言 主题总数 */
	private int totalCount=-1;
	/**
	 * The text of the current element being parsed.
	 */
	private StringBuilder textBuffer;
	
	/**
	 * Keeps topics whose read flag is false, meaning their IsStick text was not "true"; for
	 * example, flags [true, false, false] give the second and third topics.
	 */
	public ArrayList<MessageItem2> getNormalTitles(){
		ArrayList<MessageItem2> normalTitles=new ArrayList<MessageItem2>();
		for(int i=0;i<titles.size();i++)
		{
			if(!titles.get(i).isRead())
			{
				normalTitles.add((titles.get(i)));
			}
		}
		return normalTitles;
	}
	
	/**
	 * The counterpart of getNormalTitles, keeping topics whose IsStick parsed as true, so every
	 * topic lands in exactly one of the two lists.
	 */
	public ArrayList<MessageItem2> getStickyTitles(){
		ArrayList<MessageItem2> stickyTitles=new ArrayList<MessageItem2>();
		for(int i=0;i<titles.size();i++)
		{
			if(titles.get(i).isRead())
			{
				stickyTitles.add((titles.get(i)));
			}
		}
		return stickyTitles;
	}
	
	/**主题总数*/
	public int getTotalCount(){
		// Stays -1 unless a total element was seen.
		return totalCount;
	}
	/**开始解析文档*/
	@Override
	public void startDocument() throws SAXException {
		// A new list for each parse, so the getters reflect only the latest document.
		titles = new ArrayList<MessageItem2>();	
	}
	/**解析完成*/
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = new StringBuilder();
	}
	/**开始解析子文件*/
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("get_bbs_title".equals(localName)) {
			currentTitle = new MessageItem2();
		} else if (textBuffer == null)
			textBuffer = new StringBuilder();
		else
			// Remove text.
			textBuffer.delete(0, textBuffer.length());
	}
	/**子文件解析完成*/
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("get_bbs_title".equals(localName)) {
			titles.add(currentTitle);	
			currentTitle = null;
		} else {
			// Trimmed text of the leaf just closed; bbstitle is stored as the sender name and
			// BBS_remarkcount as the message type.
			String value = textBuffer.toString().trim();
			//如果是发言列表标签
			if ("total".equals(localName)) {
				totalCount = MiscUtils.toInt(value);
			} else if ("bbsid".equals(localName)) {
				((MessageItem2) currentTitle).setMessageId(MiscUtils.toInt(value));
			} else if ("BBS_Section_Id".equals(localName)) {
				((MessageItem2) currentTitle).setSenderId(MiscUtils.toInt(value));
			} else if ("bbstitle".equals(localName)) {
				((MessageItem2) currentTitle).setSenderName(value);
			} else if ("BBS_remarkcount".equals(localName)) {
				((MessageItem2) currentTitle).setMessageType(MiscUtils.toInt(value));
			} else if ("IsStick".equals(localName)) {	
				//无论是否是"true"无视大小写,都返回"true",否则返回"false"
				boolean read = Boolean.valueOf(value.toLowerCase());
				currentTitle.setRead(read);
			} else if ("StickOrder".equals(localName)) {
				// StickOrder is stored as the reply count, the same mapping BbsHandler2 uses for
				// its topic header.
				currentTitle.setReplyCount(MiscUtils.toInt(value));
			} else if ("createtime".equals(localName)) {
				((MessageItem2) currentTitle).setCreateTime(value);
			} else if ("bbscontent".equals(localName)) {
				((MessageItem2) currentTitle).setContent(value);
			} 
			else if ("UserNick".equals(localName)) {
				((MessageItem2) currentTitle).setLink(value);
			} 
		}			
	}
	/**字符处理*/
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks are appended because one element's text may arrive in several calls.
		textBuffer.append(ch, start, length);
	}
}
