/*
 * Parses a mixed list of albums (tagalbum) and single pictures (tagfampic) into one ArrayList of
 * AlbumHolder, in document order. currentType records which kind is open so that leaf names used
 * by both, such as famid, reach the right entity: a PhotoInfo for an album or a
 * UserPhotoAlbumEntity for a picture. Cover URLs for an album are gathered in coverUrls and copied
 * into an array when that album closes. The header counts famablumtotal and fampictotal are kept
 * separately and summed by getTotalCount.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.AlbumHolder;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.model.UserPhotoAlbumEntity;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FamilyAlbumHandler extends DefaultHandler{
	private ArrayList<AlbumHolder> albums;
	private AlbumHolder currentAlbum;
	/**
	 * This is 0 inside tagalbum and 1 inside tagfampic, and it keeps its last value after the
	 * element closes.
	 */
	private int currentType;
	
	/**
	 * This list is shared by all albums and cleared each time a tagalbum opens.
	 */
	private List<String> coverUrls;
	
	/**
	 * Both counts stay 0 when their header elements are absent.
	 */
	int picCount = 0;
	int albumCount = 0;
	private PhotoInfo currentAlbumEntity = null;
	private UserPhotoAlbumEntity currentPicEntity = null;
	
	private StringBuilder textBuffer = new StringBuilder();
	
	public ArrayList<AlbumHolder> getAlbums()
	{
    	return this.albums;
	}
	
	public int getTotalCount()
	{
		return picCount + albumCount;
	}
	
	public int getPicCount()
	{
		return picCount;
	}
	
	public void startDocument() throws SAXException { 
		// The lists are created here, so getAlbums returns null before a parse has started.
		albums = new ArrayList<AlbumHolder>();
		coverUrls = new ArrayList<String>();
	}
	
	@Override
	public void endDocument() throws SAXException {
        super.endDocument();
        // The buffer is released after the parse, and startElement creates a new one if the
        // handler parses again.
        textBuffer = null;
        	        
    }
	
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
    	
		if ("tagfamilyalbumsandpic".equals(localName))
		{ 
			
		}else if ("tagalbum".equals(localName)){
			currentType = 0;
			currentAlbum = new AlbumHolder();
			
			this.currentAlbumEntity = new PhotoInfo();
			// Every album's PhotoInfo starts with likes set to 1, and no leaf element changes it.
			currentAlbumEntity.setLikes(1);
			coverUrls.clear();
		}else if ("tagfampic".equals(localName)){
			currentType = 1;
			currentAlbum = new AlbumHolder();
			
			this.currentPicEntity = new UserPhotoAlbumEntity();
		}
		
		// Unlike the other handlers, this one clears the buffer in endElement after reading a
		// leaf. Whitespace between tags therefore gathers into the next leaf's text, and trim
		// removes it.
		if (textBuffer == null)
			this.textBuffer = new StringBuilder();
 
    } 
    
    public void endElement(String uri, String localName, String qName)
            throws SAXException { 
    	if ("tagfamilyalbumsandpic".equals(localName))
		{     	      
			return;
		}
		else if ("tagalbum".equals(localName)) {			
			// Type 0 holders carry the PhotoInfo and a null album. Type 1 holders carry the
			// reverse.
			currentAlbum.setType(0);
			currentAlbum.setPhotoInfo(currentAlbumEntity);
			currentAlbum.setAlbum(null);
			
			// Two coverpurl leaves give a two-element array. None gives null, not an empty array.
			int n = coverUrls.size();
			if (n>0)
			{
				String[] coverUrlArray = new String[n];
				coverUrls.toArray(coverUrlArray);
				// coverUrls is copied into a new array, so clearing it for the next album leaves
				// these URLs intact.
				currentAlbumEntity.setUrls(coverUrlArray);
			} else {
				currentAlbumEntity.setUrls(null);
			}

			currentAlbumEntity = null; 
			albums.add(currentAlbum);			
			currentAlbum = null;
			
		}
		else if ("tagfampic".equals(localName)) {		
			currentAlbum.setType(1);
			currentAlbum.setAlbum(currentPicEntity);
			currentAlbum.setPhotoInfo(null); 
             
			currentPicEntity = null; 
			albums.add(currentAlbum);
			currentAlbum = null;
		} 
		else{ 
			String textData = textBuffer.toString().trim();
			// The buffer is emptied right after reading, ready for the next leaf.
			textBuffer.delete(0, textBuffer.length());
			if ("famablumtotal".equals(localName))
				albumCount = MiscUtils.toInt(textData);
			else if ("fampictotal".equals(localName))
				picCount = MiscUtils.toInt(textData);
			else{
				switch (currentType)
				{
				case 0: //album
					// Album leaves that arrive after the album has closed are skipped by this null
					// check.
					if (this.currentAlbumEntity==null)
						break;
					if ("famid".equals(localName))
						currentAlbumEntity.setUploader(textData);
					else if ("famablumid".equals(localName)) {
						// Integer.parseInt throws NumberFormatException on empty or non-numeric
						// text. It is not caught here, so the exception leaves the parse, unlike
						// the MiscUtils.toInt calls used for the totals.
						int value = Integer.parseInt(textData);
						currentAlbumEntity.setHeight(value);
					} else if ("name".equals(localName))
						currentAlbumEntity.setThumbUrl(textData);
					else if ("cdate".equals(localName))
						currentAlbumEntity.setDate(textData);
					else if ("piccount".equals(localName)) {
						int value=Integer.parseInt(textData);
						currentAlbumEntity.setComments(value);
					} else if ("coverpurl".equals(localName)) {
						coverUrls.add(textData);						
					}
					break;
				case 1: //pic
					if (this.currentPicEntity==null)
						break; 
					if ("famid".equals(localName))
						currentPicEntity.setDescription(textData);
					else if ("fampicid".equals(localName)) {
						int value = Integer.parseInt(textData);
						currentPicEntity.setSortOrder(value);
					} else if ("pdesc".equals(localName))
						currentPicEntity.setAlbumName(textData);
					else if ("udate".equals(localName))
						currentPicEntity.setCreateTime(textData);
					else if ("minpurl".equals(localName)) {
						// minpurl is stored as the cover path and maxpurl as the thumb path, each
						// parsed into an ImageSource.
						currentPicEntity.setCoverPath(ImageSource.parse(textData));						
					}
					else if ("maxpurl".equals(localName)) {
						currentPicEntity.setThumbPath(ImageSource.parse(textData));
					}
					break;
					default:
						break;
				
				}
			} 
    	 
		}
	}
    
    public void characters(char[] ch, int start, int length)
            throws SAXException {
		this.textBuffer.append(ch, start, length);
	}

    
}
