/*
 * Fixed list of share targets, each carrying a numeric id, a display name and an enabled flag set
 * at declaration; only QQ is marked enabled.
 */
package com.pelmezo.ktvdarenlib.model;

public enum SharePlatform{
	KTVDAREN(0, "移动练歌房", false), 
	QQ(1, "QQ", true), 
	SINA_WEIBO(2, "新浪微博", false), 
	TENCENT_WEIBO(3, "腾讯微博", false), 
	WEIXIN(4, "微信", false), 
	WEIXIN_CIRCLE(5, "微信朋友圈", false), 
	RENREN(6, "人人网", false), 
	GOOGLE_PLUS(7, "Google+", false), 
	MORE_PLATFORM(8, "更多", false);
	
	/**
	 * Ids run from 0 to 8 in declaration order, equal to each constant's ordinal.
	 */
	private int id;
	private String displayName;
	private boolean enabled;
	
	private SharePlatform(int id, String displayName, boolean enabled){
		this.id = id;
		this.displayName = displayName;
		this.enabled = enabled;
	}
	
	public int getId(){
		return id;
	}
	
	public String getDisplayName(){
		return displayName;
	}
	
	public boolean isEnabled(){
		return enabled;
	}

}
