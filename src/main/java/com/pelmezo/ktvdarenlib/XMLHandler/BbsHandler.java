/*
 * Parses a bulletin-board post and its remarks, reusing SongHistory for the post and SongItem for
 * each remark. A stack holds the open record: get_bbs pushes a SongHistory and get_bbs_remark
 * pushes a SongItem, and leaf end tags write their trimmed text to whichever record is on top. A
 * remark's end tag pops it into the remarks list. The end of tag_get_bbs_remark attaches that list
 * to the post still on the stack, and the end of get_bbs pops the post into bbs. Every start tag
 * clears the shared text buffer that characters fills.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.history.SongHistory;
import com.pelmezo.ktvdarenlib.model.history.SongItem;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BbsHandler extends DefaultHandler {
	
	/**
	 * Set only when get_bbs closes while a SongHistory is on top of the stack.
	 */
	private SongHistory bbs = null;
	/**
	 * Created lazily when the first remark closes, so it stays null if the response has no
	 * get_bbs_remark element.
	 */
	private ArrayList<SongItem> remarks = null;
	private int total = -1;
	private StringBuilder textBuffer;
	private Stack<Object> stack = null;

	public SongHistory getBbs() {
		return bbs;
	}
	
	public List<SongItem> getRemarks() {
		return remarks;
	}
	
	public int getTotal() {
		return total;
	}
	
	@Override
	public void startDocument() throws SAXException {
		stack = new Stack<Object>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("get_bbs".equals(localName)) {			
			// This local shadows the field; the field is assigned only when the element closes.
			SongHistory bbs = new SongHistory();
			stack.push(bbs);
		}
		
		if ("get_bbs_remark".equals(localName)) {			
			SongItem remark = new SongItem();
			stack.push(remark);
		}
		
		// This runs for wrapper elements too, so opening any child discards text gathered for its
		// parent.
		if (null == textBuffer) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer.delete(0, textBuffer.length());
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("get_bbs".equals(localName)) {
			if (stack.isEmpty()) {
				return;
			}
				
			if (stack.peek() instanceof SongHistory) {
				bbs = (SongHistory) stack.pop();	
			}
		} else if ("get_bbs_remark".equals(localName)) {
			// The list is created before the empty-stack check, so a remark end tag with nothing
			// on the stack still leaves an empty, non-null list.
			if (null == remarks) {
				remarks = new ArrayList<SongItem>();
			}
			
			if (stack.isEmpty()) {
				return;
			}
					
			if (stack.peek() instanceof SongItem) {
				SongItem remark = (SongItem) stack.pop();
				remarks.add(remark);
			}
		} else if ("tag_get_bbs_remark".equals(localName)) {
			if (stack.isEmpty()) {
				return;
			}
				
			if (stack.peek() instanceof SongHistory) {
				// Peek rather than pop keeps the post open for its remaining leaf fields and its
				// own end tag; the post holds the same list object, so remarks added afterwards
				// also appear in it.
				SongHistory bbs = (SongHistory) stack.peek();
				bbs.setSongs(remarks);
			}
		} else {
			String valueStr = textBuffer.toString().trim();
			
			// "total" only counts outside of any post or remark element
			if (stack.isEmpty() && "total".equals(localName)) {				
				total = MiscUtils.toInt(valueStr);
				
				return;
			}
			
			// The same element name maps by context: userid sets the post's title but a remark's
			// number, and UserNick sets the post's artist but a remark's cate.
			if (!stack.isEmpty() && (stack.peek() instanceof SongHistory)) {
				if ("bdid".equals(localName)) {
					((SongHistory) stack.peek()).setCount(MiscUtils.toInt(valueStr));
				} else if ("UserNick".equals(localName)) {
					((SongHistory) stack.peek()).setArtist(valueStr);
				} else if ("userid".equals(localName)) {
					((SongHistory) stack.peek()).setTitle(valueStr);
				} else if ("bbscontent".equals(localName)) {
					((SongHistory) stack.peek()).setAlbum(valueStr);
				} else if ("UserHead_200".equals(localName)) {
					((SongHistory) stack.peek()).setSong(ImageSource.parse(valueStr));
				} else if ("CreateDate".equals(localName)) {
					((SongHistory) stack.peek()).setTime(valueStr);
				}
				
				return;
			}
			
			if (!stack.isEmpty() && (stack.peek() instanceof SongItem)) {
				if ("brid".equals(localName)) {
					((SongItem) stack.peek()).setIndex(MiscUtils.toInt(valueStr));
				} else if ("bbs_detail_id".equals(localName)) {
					((SongItem) stack.peek()).setType(MiscUtils.toInt(valueStr));
				} else if ("userid".equals(localName)) {
					((SongItem) stack.peek()).setNumber(valueStr);
				} else if ("remarkcontent".equals(localName)) {
					((SongItem) stack.peek()).setName(valueStr);
				} else if ("UserNick".equals(localName)) {
					((SongItem) stack.peek()).setCate(valueStr);
				} else if ("CreateDate".equals(localName)) {
					((SongItem) stack.peek()).setLanguage(valueStr);
				} else if ("UserHead_200".equals(localName)) {
					((SongItem) stack.peek()).setSinger(ImageSource.parse(valueStr));
				}
			}			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}

}
