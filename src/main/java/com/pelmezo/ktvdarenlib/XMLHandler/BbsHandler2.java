/*
 * Parses a forum thread response into one topic header, a list of posts with their replies, and a
 * total count. A stack holds the record being built: get_bbs_title pushes a MessageItem2, get_bbs
 * pushes a SongHistory and get_bbs_remark pushes a SongItem. Each closing leaf element writes its
 * trimmed text into whichever object is on top. Closing get_bbs moves the post into posts, closing
 * get_bbs_remark moves the reply into remarks, and closing tag_get_bbs_remark hands that reply
 * list to the post then on top. The same leaf names, such as userid, UserNick, bbscontent and
 * UserHead_200, feed different setters depending on the type on top.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.MessageItem2;
import com.pelmezo.ktvdarenlib.model.history.SongHistory;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * 用户发言 
 */
public class BbsHandler2 extends DefaultHandler{
	/**用户发言 列表 */
	private ArrayList<SongHistory> posts=null;
	/**用户发言 主题 */
	private MessageItem2 bbsTitle=null;
	/**用户发言 总数 */
	private int totalCount=-1;
	/**用户发言 评论 列表*/
	private ArrayList<com.pelmezo.ktvdarenlib.model.history.SongItem> remarks=null;
	/**标签解析器*/
	private Stack<Object> elementStack = null;
	/**
	 * The text of the current element being parsed.
	 */
	private StringBuilder textBuffer;
	
	
	/**
	 * Returns null if no get_bbs element closed, because the list is created only when the first
	 * post closes.
	 */
	public ArrayList<SongHistory> getPosts(){
		return posts;
	}
	/**主题*/
	public MessageItem2 getBbsTitle(){
		// Stays null if the document had no get_bbs_title element.
		return bbsTitle;
	}
	/**总数*/
	public int getTotalCount(){
		return totalCount;
	}
	/**开始解析文档*/
	@Override
	public void startDocument() throws SAXException {
		// The stack is created only here, so startDocument must run before any element callback;
		// posts, bbsTitle and totalCount are not reset, so a reused instance keeps earlier
		// results.
		elementStack = new Stack<Object>();		
	}
	/**解析完成*/
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		textBuffer = null;
	}
	/**开始解析子文件*/
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("get_bbs_title".equals(localName)) {
			bbsTitle = new MessageItem2();
			elementStack.push(bbsTitle);
		} 
		if ("get_bbs".equals(localName)) {
			SongHistory item = new SongHistory();			
			// A new post starts with no reply list, so replies of the previous post are not
			// carried over to it.
			remarks=null;
			elementStack.push(item);
		}
		if ("get_bbs_remark".equals(localName)) {
			com.pelmezo.ktvdarenlib.model.history.SongItem item = new com.pelmezo.ktvdarenlib.model.history.SongItem();
			
			elementStack.push(item);
		}
		// Unlike the record-only handlers, this buffer is cleared at every start tag, including
		// the record tags.
		if (textBuffer == null)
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
			// The header is only popped here; it stays reachable through bbsTitle.
			elementStack.pop();			
		} 
		else if ("get_bbs".equals(localName)) {
			if (posts == null){
				posts = new ArrayList<SongHistory>();
			}	
			// The type check keeps this close from popping a different kind of record.
			if (!elementStack.isEmpty() && elementStack.peek() instanceof SongHistory) {
				posts.add((SongHistory) elementStack.pop());
			}	
			// Reset after the post is stored, so the next post's replies go into a new list; a
			// list already passed to setSongs stays with its post.
			remarks=null;
		}
		else if ("get_bbs_remark".equals(localName)) {
			if (remarks == null){
				remarks = new ArrayList<com.pelmezo.ktvdarenlib.model.history.SongItem>();
			}	
			if (!elementStack.isEmpty() && elementStack.peek() instanceof com.pelmezo.ktvdarenlib.model.history.SongItem) {
				remarks.add((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.pop());
			}	
		}
		else if ("tag_get_bbs_remark".equals(localName)) {
			// When the tag_get_bbs_remark wrapper closes, every reply has been popped and the post
			// is on top again; for example, a post with two replies receives a list of two
			// SongItem objects. If no reply closed, remarks is null and setSongs receives null.
			if (!elementStack.isEmpty() && elementStack.peek() instanceof SongHistory) {
				((SongHistory) elementStack.peek()).setSongs(remarks);
			}	
		}
		else {
			// Trimmed text of the leaf that just closed.
			String value = textBuffer.toString().trim();
			//如果是发言列表标签
			if (elementStack.isEmpty() && "total".equals(localName)) {
				totalCount = MiscUtils.toInt(value);
			} 
			//如果是发言主题标签
			if (!elementStack.isEmpty() && elementStack.peek() instanceof MessageItem2) {
				if ("bbsid".equals(localName)) {
					((MessageItem2) elementStack.peek()).setMessageId(MiscUtils.toInt(value));
				} 
				else if ("BBS_Section_Id".equals(localName)) {
					((MessageItem2) elementStack.peek()).setSenderId(MiscUtils.toInt(value));
				} 
				else if ("bbstitle".equals(localName)) {
					((MessageItem2) elementStack.peek()).setSenderName(value);
				} 
				else if ("BBS_remarkcount".equals(localName)) {
					((MessageItem2) elementStack.peek()).setMessageType(MiscUtils.toInt(value));
				} 
				else if ("IsStick".equals(localName)) {						
					// Boolean.valueOf yields true only for the text "true" in any letter case, so
					// values such as 1 or an empty string become false; the flag is stored through
					// setRead.
					boolean read = Boolean.valueOf(value.toLowerCase());
					((MessageItem2) elementStack.peek()).setRead(read);
				} 
				else if ("StickOrder".equals(localName)) {
					((MessageItem2) elementStack.peek()).setReplyCount(MiscUtils.toInt(value));
				} 
				else if ("createtime".equals(localName)) {
					((MessageItem2) elementStack.peek()).setCreateTime(value);
				} 
				else if ("bbscontent".equals(localName)) {
					((MessageItem2) elementStack.peek()).setContent(value);
				} 
				else if ("userid".equals(localName)) {
					((MessageItem2) elementStack.peek()).setSummary(value);
				}  
				else if ("UserNick".equals(localName)) {
					((MessageItem2) elementStack.peek()).setLink(value);
				} 
				else if ("UserHead_200".equals(localName)) {
					((MessageItem2) elementStack.peek()).setIcon(ImageSource.parse(value));
				}  
			}
			//发言列表
			if (!elementStack.isEmpty() && elementStack.peek() instanceof SongHistory) {
				// Post leaves map onto SongHistory fields: BBS_bbsid to category, bdid to count,
				// UserNick to artist, userid to title, bbscontent to album, UserHead_200 to song
				// image, CreateDate to time and remarkcount to rank.
				if ("BBS_bbsid".equals(localName)) {
					((SongHistory) elementStack.peek()).setCategory(MiscUtils.toInt(value));
				}
				else if ("bdid".equals(localName)) {
					((SongHistory) elementStack.peek()).setCount(MiscUtils.toInt(value));
				}
				else if ("UserNick".equals(localName)) {
					((SongHistory) elementStack.peek()).setArtist(value);
				}
				else if ("userid".equals(localName)) {
					((SongHistory) elementStack.peek()).setTitle(value);
				}
				else if ("bbscontent".equals(localName)) {
					((SongHistory) elementStack.peek()).setAlbum(value);
				}
				else if ("UserHead_200".equals(localName)) {
					((SongHistory) elementStack.peek()).setSong(ImageSource.parse(value));
				}
				else if ("CreateDate".equals(localName)) {
					((SongHistory) elementStack.peek()).setTime(value);
				}
				else if ("remarkcount".equals(localName)) {
					((SongHistory) elementStack.peek()).setRank(MiscUtils.toInt(value));
				}
			}
			//发言回复列表
			if (!elementStack.isEmpty() && elementStack.peek() instanceof com.pelmezo.ktvdarenlib.model.history.SongItem) {
				// Reply leaves map onto SongItem fields: brid to index, bbs_detail_id to type,
				// userid to number, remarkcontent to name, UserNick to cate, CreateDate to
				// language and the avatar URL to singer.
				if ("brid".equals(localName)) {
					((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.peek()).setIndex(MiscUtils.toInt(value));
				}
				else if ("bbs_detail_id".equals(localName)) {
					((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.peek()).setType(MiscUtils.toInt(value));
				}
				else if ("userid".equals(localName)) {
					((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.peek()).setNumber(value);
				}
				else if ("remarkcontent".equals(localName)) {
					((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.peek()).setName(value);
				}
				else if ("UserNick".equals(localName)) {
					((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.peek()).setCate(value);
				}
				else if ("CreateDate".equals(localName)) {
					((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.peek()).setLanguage(value);
				}
				else if ("UserHead_200".equals(localName)) {
					((com.pelmezo.ktvdarenlib.model.history.SongItem) elementStack.peek()).setSinger(ImageSource.parse(value));
				}
			}
		}			
	}
	/**字符处理*/
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one element's text over several calls, so the chunks are appended and
		// read only at the end tag.
		textBuffer.append(ch, start, length);
	}
}
