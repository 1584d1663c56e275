/*
 * Reads a user's news counters into a CategoryItem: AttentionCount becomes the category id and the
 * LastRequestTime text becomes the category name. The item is created at the tagUserNewsCount
 * start tag. currentTag, cleared at each end tag, decides which field receives the characters.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.model.CategoryItem;

public class UserNewsCountHandler2 extends DefaultHandler {
	//当前标签
	private String currentTag = "";
	// 用户新闻数
	private CategoryItem userNewsCount =null; 
	
	//获取用户新闻数 
	public CategoryItem getUserNewsCount(){
		// Null unless a tagUserNewsCount element was seen.
		return this.userNewsCount;
	}
	
	// 解析XML开始
	public void startDocument() throws SAXException {
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	// 遇到开始标记
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes attr) throws SAXException 
	{
		currentTag=localName;
		if (currentTag.equals("tagUserNewsCount")) {
			userNewsCount = new CategoryItem();
		}
	}

	//结束处理xml字段
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException 
	{
		currentTag="";
	}
	
	// 字符数据
	public void characters(char ch[], int start, int length)throws SAXException 
	{
		String data= new String(ch, start, length);
		
		if (currentTag.equals("AttentionCount"))
		{
			// Integer.valueOf throws NumberFormatException if the chunk is not a plain integer.
			userNewsCount.setCategoryId(Integer.valueOf(data)) ;
		}
		if (currentTag.equals("LastRequestTime"))
		{
			String temp=userNewsCount.getCategoryName();
			// Text may arrive in several chunks, so each chunk is appended to the name already
			// stored; the first chunk starts from an empty string instead of the null name.
			if(temp==null)
			{
				temp="";
			}
			userNewsCount.setCategoryName(temp+data);
		}
	}
}
