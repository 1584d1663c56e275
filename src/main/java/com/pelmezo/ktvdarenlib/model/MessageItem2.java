/*
 * Serializable message record. Besides plain setters and getters, getFormattedCreateTime turns the
 * stored creation-time string into a short Chinese display label relative to the current local
 * day.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MessageItem2 implements Serializable {
	private int messageId;
	private int senderId;
	private String senderName;
	private int messageType;
	private boolean read;
	private int replyCount;
	private String createTime;
	private String content;
	private String summary;
	private String link;
	private ImageSource icon;
	
	public MessageItem2() {
	}
	
	public void setMessageId( int id ) {
		this.messageId = id;
	}
	public int getMessageId() {
		return messageId;
	}
	
	public void setSenderId( int id ) {
		this.senderId = id;
	}
	public int getSenderId() {
		return senderId;
	}
	
	public void setSenderName( String nickName ) {
		this.senderName = nickName;
	}
	public String getSenderName() {
		return senderName;
	}
	
	public void setMessageType( int t ) {
		this.messageType = t;
	}
	public int getMessageType() {
		return messageType;
	}
	
	public void setRead( boolean b ) {
		this.read = b;
	}
	public boolean isRead() {
		return read;
	}
	
	public void setReplyCount( int d ) {
		this.replyCount = d;
	}
	
	public void setContent( String content ) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	
	public void setCreateTime( String date ) {
		this.createTime = date;
	}
	
	/**
	 * Parses createTime as yyyy/MM/dd HH:mm:ss in the default time zone. A null, unparsable or
	 * epoch-zero time yields an empty string, and a parse failure also prints its stack trace.
	 */
	public String getFormattedCreateTime() {
        DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            if (createTime != null) {
                date = sdf.parse(createTime);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return "";
        }
        long dateStamp = date.getTime();
        if (dateStamp == 0) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        final long SECONDS_DAY = 24 * 3600;
        // Seconds at the start of the current local day: the current second count minus the hours,
        // minutes and seconds already elapsed today.
        final long CURRENT_DAY_START = cal.getTimeInMillis()/1000 - 3600 * cal.get(Calendar.HOUR_OF_DAY) 
                                            - 60 * cal.get(Calendar.MINUTE)
                                            - cal.get(Calendar.SECOND);
        final long YESTERDAY_START = CURRENT_DAY_START - 24 * 3600;
        dateStamp = dateStamp / 1000;
        String title;
        // Times before yesterday get a month-and-day pattern, times within yesterday get the word
        // for yesterday, and later times get no prefix.
        if (dateStamp < YESTERDAY_START) {
            title = "MM月dd日";
        } else if (dateStamp > YESTERDAY_START && dateStamp<CURRENT_DAY_START) {
            title = "昨天";
        } else {
            title = "";
        }

        // Split the day into four six-hour periods.
        long normalTimeStamp =  ((dateStamp - YESTERDAY_START) % SECONDS_DAY + SECONDS_DAY) % SECONDS_DAY;
        long timeNorm = 6 * 3600;
        int time = (int)(normalTimeStamp / timeNorm);
        switch( time ) {
            case 0:
                title = (title.equals("")?"":title+" ")+"凌晨";
                break;
            case 1:
                title = (title.equals("")?"":title+" ")+"上午";
                break;
            case 2:
                title = (title.equals("")?"":title+" ")+"下午";
                break;
            case 3:
                title = (title.equals("")?"":title+" ")+"晚上";
                break;
            default:break;
        }
        
        // The label is built as a SimpleDateFormat pattern. Chinese characters are not pattern
        // letters, so they print literally, giving for example "下午 14:30" for today or "昨天 晚上
        // 23:10" for yesterday.
        title = (title.equals("")?"":title+" ")+"HH:mm";
        
        date = new Date( dateStamp*1000 );
        SimpleDateFormat displayFormat = new SimpleDateFormat(title, Locale.CHINA);
        return displayFormat.format(date);	
	}
	
	public String getSummary() {
		return summary;
	}
	public void setSummary( String summary ) {
		this.summary = summary;
	}
	
	public String getLink() {
		return link;
	}
	public void setLink( String link ) {
		this.link = link;
	}
	
	public ImageSource getIcon() {
		return this.icon;	
	}
	
	public void setIcon( ImageSource icon ) {
		this.icon = icon;
	}
}
