/*
 * Carries one chorus invitation: who started it, the accompaniment id, path and version, song
 * name, title, participant count, lyric data, headroom, duration, size and visibility. Two setters
 * do more than store: setLyricversion derives lyricFormat from the lyric tags, and setHeadroom
 * parses a string into a float, using -1 for missing or bad input. getBZSongNum derives a song
 * number from bzpath and caches it. The class is Serializable and the cache field is not
 * transient, so a computed number travels with the object.
 */
package com.pelmezo.ktvdarenlib.model;

import android.text.TextUtils;

import java.io.Serializable;

public class ChorusRequestEntity implements IUnconfusable, Serializable
{
	private int chorusid;
	private int startuserid;
	private String usernick;
    private String headpicpath100;
    private String headpicpath200;
	private int bzid;
	private String bzpath;
	private String chorusmusicname;
	private String musicbasicpath;
	private String chorustitle; //合唱描述
	private int choruscount; //合唱人数
	private String lyricversion;
	private int bzversion;
	private int lyrictype; //歌词类型
	private float headroom;
	private String musictime;//歌曲时长
	private long musicsize; //歌曲大小
	private int ispublic; //公开非公开
	
	/**
	 * lyricFormat is 0 until setLyricversion or parseLyricInfo runs, then -1 when no recognised
	 * tag is found.
	 */
	private int lyricFormat;
	private static final String[] SUPPORTED_LYRIC_FORMAT = new String[]{"tsl", "lrc"};
	/**
	 * Cache for getBZSongNum; null or empty means it has not been computed yet.
	 */
	private String mSongNum;
	
	public int getChorusid()
	{
		return chorusid;
	}
	
	public void setChorusid(int chorusid)
	{
		this.chorusid = chorusid;
	}

	public int getStartuserid() {
		return startuserid;
	}
	
	public void setStartuserid(int startuserid) {
		this.startuserid = startuserid;
	}
	
	public String getUsernick()
	{
		return usernick;
	}
	
	public void setUsernick(String usernick)
	{
		this.usernick = usernick;
	}

    public String getHeadpicpath100()
    {
        return headpicpath100;
    }

    public void setHeadpicpath100(String headpicpath100)
    {
        this.headpicpath100 = headpicpath100;
    }

    public String getHeadpicpath200()
    {
        return headpicpath200;
    }

    public void setHeadpicpath200(String headpicpath200)
    {
        this.headpicpath200 = headpicpath200;
    }
	
	public int getBzid()
	{
		return bzid;
	}
	
	public void setBzid(int bzid)
	{
		this.bzid = bzid;
	}

	public String getBzpath() {
		return bzpath;
	}
	
	public void setBzpath(String bzpath) {
		this.bzpath = bzpath;
	}
	
	public String getChorusmusicname() {
		return chorusmusicname;
	}
	
	public void setChorusmusicname(String chorusmusicname) {
		this.chorusmusicname = chorusmusicname;
	}
	
	public String getMusicbasicpath() {
		return musicbasicpath;
	}
	
	public void setMusicbasicpath(String musicbasicpath) {
		this.musicbasicpath = musicbasicpath;
	}
	
	public String getChorustitle()
	{
		return chorustitle;
	}
	
	public void setChorustitle(String chorustitle)
	{
		this.chorustitle = chorustitle;
	}
	
	public int getChoruscount()
	{
		return choruscount;
	}
	
	public void setChoruscount(int choruscount)
	{
		this.choruscount = choruscount;
	}
	
	public String getLyricversion()
	{
		return lyricversion;
	}
	
	public void setLyricversion(String lyricversion)
	{
		// Parsing runs before the string is stored, and only lyricFormat is derived; no version
		// number is kept.
		parseLyricInfo(lyricversion);
		this.lyricversion = lyricversion;
	}
	
	public int getBzversion()
	{
		return bzversion;
	}
	
	public void setBzversion(int bzversion)
	{
		this.bzversion = bzversion;
	}
	
	public int getLyrictype()
	{
		return lyrictype;
	}
	
	public void setLyrictype(int lyrictype)
	{
		this.lyrictype = lyrictype;
	}
	
	public float getHeadroom()
	{
		return headroom;
	}
	
	public void setHeadroom(String headroom)
	{
		try
		{
			// Empty or null text gives -1 without parsing; e.g. "" gives -1, "2.5" gives 2.5f, and
			// "abc" gives -1 through the catch.
			if (TextUtils.isEmpty(headroom))
			{
				this.headroom = -1;
				return;
			}
			
			this.headroom = Float.valueOf(headroom);
		}
		catch (NumberFormatException e)
		{
			this.headroom = -1;
		}
	}
	
	public String getMusictime()
	{
		return musictime;
	}
	
	public void setMusictime(String musictime)
	{
		this.musictime = musictime;
	}
	
	public long getMusicsize()
	{
		return musicsize;
	}
	
	public void setMusicsize(long musicsize)
	{
		this.musicsize = musicsize;
	}
	
	public int getIspublic()
	{
		return ispublic;
	}
	
	public void setIspublic(int ispublic)
	{
		this.ispublic = ispublic;
	}
	
	public void parseLyricInfo(String lyricInfo)
    {
    	if (lyricInfo == null || "".equals(lyricInfo))
    	{
    		this.setLyricFormat(-1);
    		return;
    	}
    	
    	this.setLyricFormat(-1);
    	
    	// Same tag walk as AccompanyVersionEntity, last tag first, but the text after the colon is
    	// never parsed, so "[lrc:1][tsl:x]" still picks tsl when AccompanyTrack recognises it.
    	String []tagArray = lyricInfo.split("]");
    	int cnt = tagArray.length;
    	
    	for (int i = cnt - 1; i >= 0; i--)
    	{
    		String tag = tagArray[i].trim();
    		if (tag == null || "".equals(tag))
    		{
    			continue;
    		}
    		
    		if (tag.startsWith("["))
    		{
    			tag = tag.substring(1);
    		}
    		if (tag.endsWith("]"))
    		{
    			tag = tag.substring(0, tag.length() - 1);
    		}
    		
    		int separatorIdx = tag.indexOf(":");
    		if (separatorIdx < 0)
    		{
    			continue;
    		}
    		
    		String lyricExtName = tag.substring(0, separatorIdx).trim();
    		if (lyricExtName == null || "".equals(lyricExtName))
    		{
    			continue;
    		}
    		
    		int lyricType = AccompanyTrack.indexOfLyricType(lyricExtName);
    		if (lyricType == -1)
    		{
    			continue;
    		}
    		
    		this.setLyricFormat(lyricType);
    		break;
    	}
    }
	
	public int getLyricFormat()
	{
		return lyricFormat;
	}
	
	public void setLyricFormat(int lyricFormat)
	{
		this.lyricFormat = lyricFormat;
	}
	
	public String getBZSongNum()
    {
        // The result is computed from bzpath once and reused; a later setBzpath does not change a
        // non-empty cached value, while an empty result is recomputed on every call.
        if (null == mSongNum || mSongNum.equals(""))
        {
            if (null == bzpath || "".equals(bzpath))
            {
                mSongNum = "";
            }
            else
            {
                int lastSlash = bzpath.lastIndexOf('/');
                int lastDot = bzpath.lastIndexOf('.');

                // With no slash lastSlash is -1 and the substring starts at index 0, e.g.
                // "12345.mp3" gives "12345".
                // When lastDot equals lastSlash (both -1) the whole path is the song number.
                if (lastDot <= lastSlash)
                    mSongNum = bzpath.substring(lastSlash + 1);
                else
                    mSongNum = bzpath.substring(lastSlash + 1, lastDot);
            }
        }

        return mSongNum;
    }
}
