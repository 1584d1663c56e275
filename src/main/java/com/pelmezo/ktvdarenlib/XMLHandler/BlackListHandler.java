/*
 * Collects blacklist entries from a SAX stream together with the reported total. A
 * tagSearchBlackList start element creates an ActivityItem, leaf elements fill it as they close,
 * and the closing tag appends it to blackList. Fields go into general-purpose ActivityItem slots:
 * BlackID as activity type, BlackUserID as user id, nickname as title, signature as summary,
 * BlackState as comment count and HeadPicPath as avatar.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ActivityItem;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

public class BlackListHandler extends DefaultHandler
{
	//黑名单列表
	private ArrayList<ActivityItem> blackList = null;
	//当前黑名单项
	private ActivityItem currentBlack = null;
	//黑名单总个数
	private int totalCount=-1;
	
	// 收集的文字
	private StringBuilder textBuffer;
	
	// 获取黑名单列表		
	public ArrayList<ActivityItem> getBlackList() 
	{
		// Null until startDocument has run.
		return this.blackList;
	}
	
	// 获取黑名单总个数		
	public int getTotalCount() {
		// Stays -1 unless a Total element, with a capital T, was parsed.
		return this.totalCount;
	}
	
	// 解析XML开始。创建相应对象
	public void startDocument() throws SAXException 
	{
		this.blackList = new ArrayList<ActivityItem>();
	}
	
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// The buffer is dropped after the parse; the next parse creates a new one at its first
		// start tag that is not an entry tag.
		this.textBuffer = null;
	}
	
	
	// 遇到开始标记
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException 
	{
		// 遇到黑名单项
		if ("tagSearchBlackList".equals(localName)) {
			currentBlack = new ActivityItem();
		} 
		//记录当前元素值,先清空再读入
		else if (textBuffer == null)
		{
			textBuffer = new StringBuilder();
		}
		else
		{
			textBuffer.delete(0, textBuffer.length());
		}	
	}

	//结束处理xml字段
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException 
	{
		if ("tagSearchBlackList".equals(localName)) 
		{
			// The entry is added when it closes, after all its leaves have been written into it.
			blackList.add(currentBlack);	
		} 
		else 
		{
			// Trimmed text of the leaf just closed.
			String value = textBuffer.toString().trim();
			//如果是黑名单总数标签
			if ("Total".equals(localName)) 
			{
				totalCount = MiscUtils.toInt(value);
			} 
			else if ("BlackID".equals(localName)) 
			{
				// BlackID and BlackState below are both converted through MiscUtils.toInt before
				// being stored in numeric slots.
				currentBlack.setActivityType(MiscUtils.toInt(value));
			} 
			else if ("BlackUserID".equals(localName)) 
			{
				currentBlack.setUserId(MiscUtils.toInt(value));
			} 
			else if ("BlackUserNick".equals(localName)) 
			{
				currentBlack.setTitle(value);
			} 
			else if ("Signature".equals(localName)) 
			{
				currentBlack.setSummary(value);
			} 
			else if ("BlackState".equals(localName)) 
			{
				currentBlack.setCommentCount(MiscUtils.toInt(value));
			} 
			else if ("HeadPicPath".equals(localName)) 
			{
				currentBlack.setAvatar(ImageSource.parse(value));
			} 
		}			
	}

	// 字符数据
	public void characters(char ch[], int start, int length)
			throws SAXException 
	{
		// Chunks are appended because SAX may split one element's text across several calls.
		textBuffer.append(ch, start, length);
	}
}
