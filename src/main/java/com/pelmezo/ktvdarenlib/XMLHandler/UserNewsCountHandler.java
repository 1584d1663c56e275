/*
 * Reads one tagUserNewsCount element into a ScoreInfo. It keeps no text buffer: characters handles
 * each chunk directly, using the name of the element most recently opened. LastRequestTime is kept
 * as text, and the four count elements are parsed as ints. newsCount is created only when
 * tagUserNewsCount opens, so the count leaves must appear inside it.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.ScoreInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserNewsCountHandler extends DefaultHandler{

	private ScoreInfo newsCount = null;
	
	/**
	 * This holds the name of the open leaf, or an empty value between elements, which no branch in
	 * characters matches.
	 */
	private String elementName = "";
	
	public ScoreInfo getNewsCount() {
		return newsCount;
	}

	
	public void startDocument()
     throws SAXException
   {
     
   }

   public void endDocument()
     throws SAXException
   {
     super.endDocument();
   }
   
   public void startElement(String uri, String localName, String qName, Attributes attributes)
     throws SAXException
   {
	 // Every opening tag replaces the tracked name, so text inside the root before a child is
	 // matched against the root's name and ignored.
	 this.elementName = localName;  
     if (this.elementName.equals("tagUserNewsCount")){
    	 newsCount = new ScoreInfo(); 
     }
   }
   
   public void endElement(String uri, String localName, String qName)
     throws SAXException
   {
	   // text after a closing tag must not be taken as that element's value
	   this.elementName = "";
	   if ("tagUserNewsCount".equals(localName))
       {
         return;
       }
   }
   
   public void characters(char[] ch, int start, int length)
     throws SAXException
   {
     // Each chunk is trimmed and handled alone, so whitespace between tags gives an empty value.
     String value = new String(ch, start, length).trim(); 
     if ("LastRequestTime".equals(elementName)){
    	 newsCount.setName(value);
     }
     else{
    	 // len stays 0 when the value is not a number. For example, an empty chunk gives 0.
    	 int len = 0;
    	 try{
    		len = Integer.parseInt(value); 
    	 }catch (NumberFormatException e){
    		
    	 }
    	 // These checks are independent ifs, but only one can match because elementName holds one
    	 // name at a time.
    	 if ("FansCount".equals(elementName))
    		 newsCount.setLevel(len);
    	 if ("AttentionCount".equals(elementName))
    		 newsCount.setCount(len);
    	 if ("SysNoticeCount".equals(elementName))
    		 newsCount.setScore(len);
    	 if ("NoticeCount".equals(elementName))
    		 newsCount.setRank(len);
     }
   }

}
