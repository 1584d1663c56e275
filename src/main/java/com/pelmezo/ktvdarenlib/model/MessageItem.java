/*
 * Message record whose getters turn raw fields into display text. Names and content read as empty
 * strings when null, the time is parsed from a fixed pattern into epoch milliseconds, and the type
 * code selects both a label and a formatted sentence. getMessageText builds its sentence from
 * getSenderName, getWorkName and getContent, so it never prints null.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageItem {
	
	private int type;
	private ImageSource sender;
	private String senderName;
	private ImageSource receiver;
	private int status;
	private String workName;
	private long time;
	private String content;
	private String subject;
	private String extra;
	private String url;
	private int pageSize;
	private int readFlag;
	/**
	 * Shared by every instance; it parses times written as year-month-day hour:minute:second on a
	 * 24-hour clock.
	 */
	final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getSenderName() {
		// Trimmed on read, so spaces around the stored name never reach getMessageText.
		return null == senderName ? "" : senderName.trim();
	}
	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	public String getContent() {
		return null == content ? "" : content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Delegates to MiscUtils.formatRelativeTime with the stored epoch milliseconds.
	 */
	public String getFormattedTime() {
		return MiscUtils.formatRelativeTime(time);
	}
	public void setSubject(String trim) {
		subject = trim;
	}
	public String getWorkName() {
		return null == workName ? "" : workName.trim();
	}
	public void setWorkName(String workName) {
		this.workName = workName;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	public void setReadFlag(int readFlag) {
		this.readFlag = readFlag;
	}
	public int getReadFlag(){
		return readFlag;
	}
	public ImageSource getSender() {
		return sender;
	}
	public void setSender(ImageSource sender) {
		this.sender = sender;
	}
	public void setReceiver(ImageSource receiver) {
		this.receiver = receiver;
	}
    public long getTime(){
    	return time;
    }
	/**
	 * The input is trimmed before parsing. A null input, or one that fails to parse, sets time to
	 * the current moment rather than keeping the old value; a parse failure also prints a stack
	 * trace.
	 */
	public void setTimeFromString(String time) {
		String dateTime = null;
		if(time != null){
			dateTime = time.trim();
			try {
				Date date = dateFormat.parse(dateTime);
				this.time = date.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				this.time = Calendar.getInstance().getTime().getTime();
			}
		}else{
			this.time = Calendar.getInstance().getTime().getTime();
		}
	}
	/**
	 * Codes 0, 1 and 2 get fixed labels; any other code gets a fallback label asking the user to
	 * upgrade.
	 */
	public String getTypeText(){
		String str;
		switch(type){
		case 0:
			str = "收到的评论";
			break;
		case 1:
			str = "回复消息";
			break;
		case 2:
			str = "合唱邀请";
			break;
		default:
			str = "未知消息，请尝试升级软件";
		}
		return str;
	}
	
	/**
	 * Sentences for types 0 and 1 include the content, while type 2 leaves it out. Unknown types
	 * give an empty string, not the fallback used by getTypeText.
	 */
	public String getMessageText(){
		String msg;
		switch(type){
        case 2: {
        	msg = String.format("%s邀请你合唱《%s》，快去看看吧！",
                    getSenderName(), getWorkName());
        }
        break;
        case 0: {
        	msg = String.format("%s评论了你的作品《%s》:%s",
                    getSenderName(), getWorkName(), getContent());
        }
        break;
        case 1: {
        	msg = String.format("%s回复了你在《%s》里的留言：%s",
                    getSenderName(), getWorkName(), getContent());
        }
        break;
        default: msg = "";
		}
		return msg;
	}
	
}
