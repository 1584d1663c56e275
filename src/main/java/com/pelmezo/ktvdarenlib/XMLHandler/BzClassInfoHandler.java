/*
 * Parses an XML document into a GroupedItems. Each bzclassdata element becomes an ItemGroup, and
 * each bzclass inside it becomes a Track. startElement creates these containers and clears the
 * shared text buffer for every other element. characters appends text to that buffer. endElement
 * reads the trimmed buffer, stores it by local name on whichever group or track is open, and
 * attaches a finished track to its group and a finished group to the result. State carries over
 * between calls, so the fields describe only one parse in progress.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.model.GroupedItems;
import com.pelmezo.ktvdarenlib.model.ItemGroup;
import com.pelmezo.ktvdarenlib.model.Track;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import com.pelmezo.ktvdarenlib.image.ImageSource;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BzClassInfoHandler extends DefaultHandler{
	/**
	 * These flags are set by startDocument and endDocument and are not read anywhere in this
	 * class.
	 */
	private boolean started,finished;
	private Track currentClass=null;
	private ItemGroup currentGroup = null;
	/**
	 * Created on the first closing bzclassdata, so it stays null for a document without one.
	 * Groups are added in document order.
	 */
	private GroupedItems bzClassData=null;
	/**
	 * One builder is reused for every leaf element. It is emptied when a non-container element
	 * opens, so at that element's end it holds only that element's text.
	 */
	private StringBuilder textBuffer = new StringBuilder();
	  public GroupedItems getBzClassData()
	  {
	    return this.bzClassData;
	  }
	  
	  public void startDocument()
	  {
	    this.started = true;
	  }
	  
	  public void endDocument()
	    throws SAXException
	  {
	    this.finished = true;
	  }
	  
	  public void startElement(String uri, String localName, String qName, Attributes attributes)
	    throws SAXException
	  {
	    // The root needs no state, and the empty branch keeps it out of the buffer-reset branches
	    // below.
	    if ("bzclassinfo".equals(localName)) {
	      ;
	    }else if ("bzclassdata".equals(localName)) {
	    	currentGroup = new ItemGroup();
	    } else if ("bzclass".equals(localName)) {
	    	currentClass = new Track();
	    } else if (this.textBuffer == null) {
	      this.textBuffer = new StringBuilder();
	    } else {
	      this.textBuffer.delete(0, this.textBuffer.length());
	    }
	  }
	  
	  public void endElement(String uri, String localName, String qName)
	    throws SAXException
	  {
		if ("bzclassinfo".equals(localName)) {
		      ;
	    }else if ("bzclassdata".equals(localName)) {
	    	// The result is created only when the first group is ready.
	    	if (bzClassData == null)
	    		bzClassData = new GroupedItems();
	  	    bzClassData.addGroup(currentGroup);
	  	    currentGroup = null;
	    }  else if ("bzclass".equals(localName)) {
    	    // A bzclass must sit inside a bzclassdata, because currentGroup is the only place a
    	    // finished track goes.
    	    currentGroup.addItem(currentClass);
    	    currentClass = null;
	    } else {
	      // Trimming drops the indentation and line breaks around the value.
	      String textData = this.textBuffer.toString().trim();
		  if ("title".equals(localName)) {
	        // A title leaf belongs to the open group, not to a track.
	        this.currentGroup.setName(textData);
		  }
		  else if ("classid".equals(localName)) {
	        this.currentClass.setSongId(MiscUtils.toInt(textData));
	      }
		  else if ("classname".equals(localName)) {
			this.currentClass.setTitle(textData);
		  }
		  else if ("classbigimage".equals(localName)) {
			this.currentClass.setCover(ImageSource.parse(textData));
		  }
		  else if ("classbigimagesize".equals(localName)) {
			// The escaped pattern splits on a literal asterisk, so "640*480" becomes the two
			// pieces 640 and 480 for splitToInts.
			this.currentClass.setFrameIndexes(MiscUtils.splitToInts(textData, "\\*"));
		  }
		  else if ("classnormalimage".equals(localName)) {
			this.currentClass.setBanner(ImageSource.parse(textData));
		  }
		  else if ("classnormalimagesize".equals(localName)) {
			this.currentClass.setFrameTimes(MiscUtils.splitToInts(textData, "\\*"));
		  }
		  else if ("classdetailbigimage".equals(localName)) {
			this.currentClass.setPreview(ImageSource.parse(textData));
		  }
		  else if ("classdetailbigsize".equals(localName)) {
			this.currentClass.setFrameSizes(MiscUtils.splitToInts(textData, "\\*"));
		  }
		  else if ("classremark".equals(localName)) {
			this.currentClass.setArtist(textData);
		  }
		  else if ("classremarkurl".equals(localName)) {
			this.currentClass.setAlbum(textData);
		  }
		  else if ("classdirtype".equals(localName)) {
			this.currentClass.setDuration(MiscUtils.toInt(textData));
		  }
		  else if ("istop".equals(localName)) {
			this.currentClass.setFavorite(MiscUtils.toBoolean(textData));
		  }
		  else if ("showstyle".equals(localName)) {
			this.currentClass.setPlays(MiscUtils.toInt(textData));
		  }
		  else if ("pid".equals(localName)) {
			this.currentClass.setRating(MiscUtils.toInt(textData));
		  }
		  else if ("tiaojian".equals(localName)) {
			this.currentClass.setLyricsUrl(textData);
		  }
		  else if ("tiaojianval".equals(localName)) {
			this.currentClass.setLyricsPath(textData);
		  }
	    }
	  }
	  
	  public void characters(char[] ch, int start, int length)
	    throws SAXException
	  {
	    // A parser may deliver one element's text in several chunks, and appending joins them
	    // before endElement reads the buffer.
	    this.textBuffer.append(ch, start, length);
	  }
	
}
