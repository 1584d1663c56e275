/*
 * Builds a list of forum sections from a SAX stream together with a reported total. Each
 * get_bbs_section start element opens an AlbumItem. Its leaf elements fill it as they close with
 * the section id, name, description, image and posting flag, and the closing get_bbs_section
 * appends it to the list. Text is gathered into textBuffer, cleared at each leaf start and read at
 * each end tag.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.AlbumItem;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * 用户发言 分区列表
 */
public class BbsSectionHandler extends DefaultHandler
{
	/**用户发言 分区列表*/
	private ArrayList<AlbumItem> sections;
	/**用户发言 分区*/
	private AlbumItem currentSection;
	/**用户发言 分区个数*/
	private int totalCount=-1;
	/**
	 * The text of the current element being parsed.
	 */
	private StringBuilder textBuffer;
	
	/**分区列表*/
	public ArrayList<AlbumItem> getSections(){
		// Null before startDocument.
		return sections;
	}
	
	/**分区个数*/
	public int getTotalCount(){
		// Stays -1 unless a total element was parsed.
		return totalCount;
	}
	
	/**开始解析文档*/
	@Override
	public void startDocument() throws SAXException {
		sections = new ArrayList<AlbumItem>();	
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
		if ("get_bbs_section".equals(localName)) {
			currentSection = new AlbumItem();
		} else if (textBuffer == null){
			textBuffer = new StringBuilder();
		}
		else{
			// Remove text.
			textBuffer.delete(0, textBuffer.length());
		}
	}
	/**子文件解析完成*/
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("get_bbs_section".equals(localName)) {
			sections.add(currentSection);	
			currentSection = null;
		} else 
		{
			String value = textBuffer.toString().trim();
			//如果是分区总数标签
			if ("total".equals(localName)) {
				// total is read whether or not a section is open.
				totalCount = MiscUtils.toInt(value);
			} 
			else if ("sectionid".equals(localName)) {
				(currentSection).setAlbumId(MiscUtils.toInt(value));
			}
			else if ("sectionname".equals(localName)) {
				(currentSection).setAlbumName(value);
			}
			else if ("sectionexplain".equals(localName)) {
				(currentSection).setAlbumDesc(value);
			}
			else if ("sectionimg".equals(localName)) {
				(currentSection).setCover(ImageSource.parse(value));
			}
			else if ("ispost".equals(localName)) {
				// ispost is kept as the selected flag; Boolean.valueOf yields true only for "true"
				// in any letter case, so "1" gives false.
				boolean read = Boolean.valueOf(value.toLowerCase());
				currentSection.setSelected(read);
			}		
		}			
	}
	/**字符处理*/
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Chunks are appended because SAX may split one element's text across several calls.
		textBuffer.append(ch, start, length);
	}
}
