/*
 * Parses a user's music listing into a list of VideoInfo objects and an overall total.
 * startElement opens a new VideoInfo for each UserMusicModel and, for every element including that
 * one, empties a shared text buffer. characters appends to the buffer. endElement converts the
 * trimmed text of each closing element into the matching field of the current VideoInfo, or into
 * total, and at the closing UserMusicModel it adds the object to the list. startDocument replaces
 * the list.
 */
package com.pelmezo.ktvdarenlib.XMLHandler;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.VideoInfo;
import com.pelmezo.ktvdarenlib.util.MiscUtils;
import org.apache.commons.lang3.StringEscapeUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserMusicListHandler extends DefaultHandler {
	private List<VideoInfo> musicList = null;
	/**
	 * Starts at -1 and changes only when a total element closes. startDocument does not reset it,
	 * so -1 means no total has been seen on this instance.
	 */
	private int total = -1;
	private VideoInfo currentMusic = null;

	/**
	 * Created at the first start tag, emptied at every later one and dropped at endDocument, so
	 * characters relies on a start tag having run first.
	 */
	private StringBuilder textBuffer;

	public List<VideoInfo> getMusicList() {
		return musicList;
	}
	
	public int getTotal() {
		return total;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		textBuffer.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
		textBuffer = null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if ("UserMusicModel".equals(localName)) {
			// The reference is not cleared; it is replaced only when the next UserMusicModel
			// opens, so each list entry is a distinct object.
			musicList.add(currentMusic);
		} else {
			// Trimming strips surrounding whitespace and newlines before any conversion, so "\n 3
			// " is read as 3.
			String value = textBuffer.toString().trim();
			// <UserMusicModel>
			// <StickOrder>1：置顶 2：删除</StickOrder>
			// <IsLocal>是否本地歌曲</IsLocal>
			// <MusicId>音乐id</MusicId>
			// <Userid>用户id</Userid>
			// <MusicName>音乐名</MusicName>
			// <MusicSize>音乐大小</MusicSize>
			// <MusicPath>音乐路径</MusicPath>
			// <MusicTail>音乐后缀</MusicTail>
			// <FlowerCount>鲜花数</FlowerCount>
			// <RemarkCount>鉴定数</RemarkCount>
			// <ShareCount>分享数</ShareCount>
			// <ListenCount>收听数</ListenCount>
			// <UpLoadDate>上传时间</UpLoadDate>
			// <Musicno>视频DRM</Musicno>
			// <Musictime>音乐时间</Musictime>
			// <Musicmessage>留言信息</Musicmessage>
			// <Chorusid>是否合唱</Chorusid>
			// <Chorususerid>用户id</Chorususerid>
			// <Ischorus>合唱音乐？</Ischorus>
			// <ChorusNick>合唱者昵称</ChorusNick>
			// <ChorusHead>合唱者头像</ChorusHead>
			// <Usernick>主唱昵称</Usernick>
			// <UserHead>主唱头像</UserHead>
			// <ThemePic>原始图片</ThemePic>
			// <ThemePic200>主题图片</ThemePic200>
			// </UserMusicModel>
			if ("total".equals(localName)) {
				// The total tag is tested first and updates the handler itself, not the current
				// song.
				this.total = MiscUtils.toInt(value);
			} else if ("StickOrder".equals(localName)) {
				// StickOrder 1 marks the song as stuck. Any other value, such as 2, leaves the
				// flag false.
				this.currentMusic.setStick(MiscUtils.toInt(value) == 1);
			} else if ("IsLocal".equals(localName)) {
				this.currentMusic.setLocal(MiscUtils.toInt(value) == 1);
			} else if ("MusicId".equals(localName)) {
				this.currentMusic.setMusicId(MiscUtils.toInt(value));
			} else if ("Userid".equals(localName)) {
				this.currentMusic.setUserId(MiscUtils.toInt(value));
			} else if ("MusicName".equals(localName)) {
				this.currentMusic.setMusicName(StringEscapeUtils.unescapeHtml4(value));
			} else if ("MusicSize".equals(localName)) {
				// The size is read as an int by MiscUtils.toInt and then widened to long, so it is
				// limited to the int range.
				this.currentMusic.setMusicSize((long) MiscUtils.toInt(value));
			} else if ("MusicPath".equals(localName)) {
				// Paths and pictures go through ImageSource.parse, while UpLoadDate and MusicTail
				// stay as plain text.
				this.currentMusic.setMusicPath(ImageSource.parse(value));
			} else if ("MusicTail".equals(localName)) {
				this.currentMusic.setMusicTail(value);
			} else if ("FlowerCount".equals(localName)) {
				this.currentMusic.setFlowerCount(MiscUtils.toInt(value));
			} else if ("RemarkCount".equals(localName)) {
				this.currentMusic.setRemarkCount(MiscUtils.toInt(value));
			} else if ("ShareCount".equals(localName)) {
				this.currentMusic.setShareCount(MiscUtils.toInt(value));
			} else if ("ListenCount".equals(localName)) {
				this.currentMusic.setListenCount(MiscUtils.toInt(value));
			} else if ("UpLoadDate".equals(localName)) {
				this.currentMusic.setUpLoadDate(value);
			} else if ("Musicno".equals(localName)) {
				this.currentMusic.setMusicNo(MiscUtils.toInt(value));
			} else if ("Musictime".equals(localName)) {
				this.currentMusic.setMusicTime((long) MiscUtils.toInt(value));
			} else if ("Musicmessage".equals(localName)) {
				// The message is HTML-unescaped twice: &amp;lt; becomes &lt; and then <.
				this.currentMusic.setMusicMessage(StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(value)));
			} else if ("Chorusid".equals(localName)) {
				this.currentMusic.setChorusId(MiscUtils.toInt(value));
			} else if ("Chorususerid".equals(localName)) {
				this.currentMusic.setChorusUserId(MiscUtils.toInt(value));
			} else if ("Ischorus".equals(localName)) {
				// The value is already trimmed, and only the exact text 1 sets the chorus flag; 0,
				// empty text or true all give false.
				this.currentMusic.setChorus(value.trim().equals("1") ? true : false);
			} else if ("ChorusNick".equals(localName)) {
				 // Nicknames are unescaped three times: &amp;amp;amp; becomes &amp;amp;, then
				 // &amp;, then &.
				 if (value != null)
					 value = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(value)));
				 this.currentMusic.setChorusNick(value);
			} else if ("ChorusHead".equals(localName)) {
				this.currentMusic.setChorusHead(ImageSource.parse(value));
			} else if ("Usernick".equals(localName)) {
				 // The lead singer's nickname is unescaped three times, the same as ChorusNick.
				 if (value != null)
					 value = StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(StringEscapeUtils.unescapeHtml4(value)));
				this.currentMusic.setUserNick(value);
			} else if ("UserHead".equals(localName)) {
				this.currentMusic.setUserHead(ImageSource.parse(value));
			} else if ("ThemePic".equals(localName)) {
				this.currentMusic.setThemePic(ImageSource.parse(value));
			} else if ("ThemePic200".equals(localName)) {
				this.currentMusic.setThemePic200(ImageSource.parse(value));
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		musicList = new ArrayList<VideoInfo>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("UserMusicModel".equals(localName)) {
			// The buffer emptying below also runs for UserMusicModel itself, so any text between
			// that tag and its first child is discarded.
			currentMusic = new VideoInfo();
		}
		if (textBuffer == null) {
			textBuffer = new StringBuilder();
		} else {
			textBuffer.delete(0, textBuffer.length());
		}
	}

}
