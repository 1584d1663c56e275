/*
 * Holds an accompaniment's lyric and bz version strings as received, and derives a lyric format
 * index and a numeric lyric version from the lyric string. Setting the lyric string reparses it,
 * so the parsed getters reflect whichever string was last passed to setLyricversion or
 * parseLyricInfo.
 */
package com.pelmezo.ktvdarenlib.model;

import android.text.TextUtils;

public class AccompanyVersionEntity implements IUnconfusable
{
    private String lyricversion;

    private String bzversion;

    /**
     * Both stay 0 until a lyric string is parsed, and become -1 when parsing finds no usable tag.
     */
    private int parsedLyricVersion;
    private int parsedLyricFormat;
    
    public void setLyricversion(String lyricversion)
    {
    	parseLyricInfo(lyricversion);
        this.lyricversion = lyricversion;
    }

    public String getLyricversion()
    {
        return lyricversion;
    }

    public void setBzversion(String bzversion)
    {
        this.bzversion = bzversion;
    }

    public String getBzversion()
    {
        return bzversion;
    }

    public int getIntBzVersion()
    {
        // Null or empty gives 0; any other text that is not a plain integer makes Integer.parseInt
        // throw NumberFormatException.
        return TextUtils.isEmpty(bzversion) ? 0 : Integer.parseInt(bzversion);
    }
    
    public int getParsedLyricFormat()
    {
    	return parsedLyricFormat;
    }
    
    public int getParsedLyricVersion()
    {
    	return parsedLyricVersion;
    }

    public void parseLyricInfo(String lyricInfo)
    {
    	if (lyricInfo == null || "".equals(lyricInfo)) {
    		parsedLyricFormat = -1;
    		parsedLyricVersion = -1;
    		return;
    	}
    	
    	parsedLyricFormat = -1;
   		parsedLyricVersion = -1;
    	
    	// Splitting on ']' turns "[lrc:2][tsl:3]" into "[lrc:2" and "[tsl:3"; the loop walks from
    	// the end, so the last recognised tag wins, here tsl with version 3 when
    	// AccompanyTrack.indexOfLyricType("tsl") is not -1.
    	String []tagArray = lyricInfo.split("]");
    	int cnt = tagArray.length;
    	
    	for (int i = cnt - 1; i >= 0; i--) {
    		String tag = tagArray[i].trim();
    		if (tag == null || "".equals(tag)) {
    			continue;
    		}
    		
    		if (tag.startsWith("[")) {
    			tag = tag.substring(1);
    		}
    		if (tag.endsWith("]")) {
    			tag = tag.substring(0, tag.length() - 1);
    		}
    		
    		int separatorIdx = tag.indexOf(":");
    		if (separatorIdx < 0) {
    			continue;
    		}
    		
    		String lyricExtName = tag.substring(0, separatorIdx).trim();
    		if (lyricExtName == null || "".equals(lyricExtName)) {
    			continue;
    		}
    		
    		int lyricType = AccompanyTrack.indexOfLyricType(lyricExtName);
    		if (lyricType == -1) {
    			continue;
    		}
    		
    		// A version that is not an integer, as in "[tsl:x]", throws and the exception is
    		// swallowed, so the loop moves on to the earlier tag instead of stopping.
    		try {
    			int version = Integer.valueOf(tag.substring(separatorIdx + 1));
    			parsedLyricFormat = lyricType;
    			parsedLyricVersion = version;
    			break;
    		} catch (Exception e) {}
    	}
    }
}
