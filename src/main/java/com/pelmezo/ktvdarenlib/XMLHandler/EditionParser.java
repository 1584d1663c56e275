/*
 * SAX handler that fills one SongInfo2 from an edition XML response. startElement records the
 * current element name, empties the text buffer and creates the SongInfo2 when tagEdition opens.
 * characters writes each value straight into that object as it arrives. endElement clears the
 * element name so that whitespace between tags is not assigned to a field. getEdition returns the
 * object, or null if no tagEdition arrived or an error element carried text.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.model.SongInfo2;

public class EditionParser  extends DefaultHandler{
	private String currentElement = "";
	private SongInfo2 edition = null;
	/**
	 * Emptied at each start tag, so it holds only the current element's text.
	 */
	private StringBuilder text = new StringBuilder();
	
	public SongInfo2 getEdition(){
		return edition;
	}
	
    //文档解析开始时调用  
    public void startDocument() throws SAXException {  
    }  
  
    //文档解析结束时调用  
    public void endDocument() throws SAXException {  
        super.endDocument();  
    }  
  
    //XML元素开始解析时调用  
    public void startElement(String uri, String localName, String qName, Attributes attributes)  
            throws SAXException {  
        currentElement = localName;  
        text.setLength(0);
        // The setters in characters use this object, so field elements must come after tagEdition
        // opens.
        if(currentElement.equals("tagEdition")) {
        	edition = new SongInfo2();
        }
    }  
  
    //XML元素结束解析时调用  
    public void endElement(String uri, String localName, String qName) throws SAXException {  
    	currentElement = "";  
      }  
  
    //XML元素包含的字符串  
    public void characters(char[] ch, int start, int length) throws SAXException {  
        // SAX may deliver one element's text in several calls; the title and path fields use the
        // accumulated text, UpdateLog appends, and the other plain setters keep only the last piece.
        String neirong = new String(ch, start, length);
        text.append(ch, start, length);
        if (currentElement.equals("Edition")) {
        	// Title, cover URL and artist are rewritten from the whole buffer on each chunk, so
        	// the last call leaves the full text; for example, the chunks "v1." and "2" give
        	// "v1.2".
        	edition.setTitle(text.toString());
         
        }
        if (currentElement.equals("EditionFullPath")) {
        	edition.setCoverUrl(text.toString());
           
        }
        if (currentElement.equals("EditionPath")) {
        	edition.setArtist(text.toString());
         
        }
        if (currentElement.equals("UpdateLog")) {
        	String log = edition.getGenre();
        	if(log == null) log = "";
        	log = log + neirong;
        	edition.setGenre(log);
           
        }
        if (currentElement.equals("VersionHeight")) {
        	// Integer.valueOf receives only the current chunk, and it throws NumberFormatException
        	// on text that is not plain digits, including surrounding spaces.
        	edition.setSongId(Integer.valueOf(neirong));
        }
        if (currentElement.equals("UpdateWay")) {
        	edition.setTrackNumber(Integer.valueOf(neirong));
        }
        if (currentElement.equals("IsCompulsoryUpdate")) {
        	edition.setBitrate(Integer.valueOf(neirong));
        }
        
        if (currentElement.equals("ApplyMobile")) {
        	edition.setUrl(neirong);
        }
        if (currentElement.equals("IsUpdate")) {
        	edition.setFileSize(Integer.valueOf(neirong));
        }
        if (currentElement.equals("VersionSize")) {
        	edition.setPlayCount(Integer.valueOf(neirong));
        }
        // an error element discards the edition
        if (currentElement.equals("error")) {
        	edition = null;
        }
        if (currentElement.equals("UpdateByOauth")) {
        	edition.setLikeCount(Integer.valueOf(neirong));
        }
        if (currentElement.equals("OauthMarketId")) {
        	edition.setDownloadCount(Integer.valueOf(neirong));
        }
    }  

}
