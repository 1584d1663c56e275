/*
 * Reads one result from a SAX stream into a SearchHint: tagResult becomes the hint id,
 * tagResultStr the hint text and UserID the hint type. currentTag records the open element and is
 * cleared at each end tag, so text between elements is not applied to any field.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.model.SearchHint;

public class ResultHandler extends DefaultHandler
{
	//当前标签
	private String currentTag = "";

	// Text of the current element gathered across characters calls.
	private StringBuilder textBuffer = new StringBuilder();

	/**
	 * Replaced by a new object at each startDocument.
	 */
	private SearchHint result = null;
	public SearchHint getResult() {
		return result;
	}
	
	
	public void startDocument() throws SAXException 
	{
		result = new SearchHint();
	}
	
	@Override
	public void endDocument() throws SAXException 
	{
		super.endDocument();
	}
	
	public void startElement(String namespaceURI, String localName,String qName, Attributes attr) throws SAXException 
	{
		currentTag=localName;
		// Cleared at every start tag so hint text from one element does not carry into the next.
		textBuffer.setLength(0);
	}
	
	public void endElement(String namespaceURI, String localName, String qName)throws SAXException 
	{
		currentTag="";
	}
	
	public void characters(char ch[], int start, int length)throws SAXException 
	{
		String data= new String(ch, start, length);
		if (currentTag.equals("tagResult"))
		{
			// Integer.valueOf parses this chunk on its own and throws NumberFormatException on
			// text that is not a plain integer, including text padded with spaces.
			result.setHintId(Integer.valueOf(data)) ;
		}
		
		if (currentTag.equals("tagResultStr"))
		{
			// Appends each chunk, so text split across calls is kept whole.
			textBuffer.append(data);
			result.setHintText(textBuffer.toString()) ;
		}
		
		if (currentTag.equals("UserID"))
		{
			result.setHintType(Integer.valueOf(data)) ;
		}
	
	}	
}
