/*
 * Client settings flattened from a SystemConfigEntityV2. The converting constructor copies values
 * from its basic, city and singer sections into fields, and splits comma-separated id strings into
 * lists on the way. After that the object is read through getters; only the id lists have setters,
 * so the other values are fixed once built. The no-argument constructor leaves fields at their
 * Java defaults, except the four upload and time-limit fields, which keep their initializers.
 */
package com.pelmezo.ktvdarenlib.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig{
	
	private List<String> roomIds;
	private List<String> userIds;
	private List<String> roomIdList;

	private int adsCircleModel;
	private int adsIsCut;
	private int bzNewRanking;
	private int bzTopRanking;
	private int circlePush;
	private String cityFilePath;
	private String cityFileCreateTime;
	private int familyRecommendMusic;
	private int hotMusic;
	private int isPush;
	private int ktvIsShow;
	private boolean enableLog;
	private int newestMusic;
	private String noShowMarkets;
	private String picSizeChang;
	private String picSizeZheng;
	private int recommendSinger;
	private String rtmpRoomIds;
	private String singerAddTime;
	private String singerFilePath;
	private String timingPush;
	private int timingPushMargin;
	private int zhouMusicRanking;
	private int zhouUserRanking;
	private String upLink;
	/**
	 * These four initializers matter only to the no-argument constructor; the converting
	 * constructor overwrites all of them from the basic section.
	 */
	private int musicTimeLimit = 60;
	private int musicUpWay = 3;
	private int photoUpWay = 2;
	private int roomUseWay = 0;
	private String downLink;
	private boolean isVerified;

	public ClientConfig(){
	}

	/**
	 * All three sections must be non-null, since each is dereferenced without a check. Field order
	 * does not matter, except that rtmpRoomIds must be copied before the split at the end.
	 */
	public ClientConfig(SystemConfigEntityV2 systemconfig){
		BasicSystemConfigEntity entry = systemconfig.getBasic();
		CityConfigEntity cityEntry = systemconfig.getCity();
		SingerConfigEntity singerEntry = systemconfig.getSinger();
		adsCircleModel = entry.getAdscirclemodel();
		adsIsCut = entry.getAdsiscut();
		bzNewRanking = entry.getBznewranking();
		bzTopRanking = entry.getBztopranking();
		circlePush = entry.getCirclepush();
		cityFilePath = cityEntry.getCityfilepath();
		familyRecommendMusic = entry.getFamilyrecommendmusic();
		cityFileCreateTime = cityEntry.getCityfilecreatetime();
		hotMusic = entry.getHotmusic();
		isPush = entry.isIspush();
		ktvIsShow = entry.getKtvisshow();
		// Both go through the setters, so null or empty strings become null lists, not empty ones.
		setRoomIds(entry.getRoomids());
		setUserIds(entry.getUserids());
		photoUpWay = entry.getPhotoupway();
		musicUpWay = entry.getMusicupway();
		enableLog = entry.isEnablelog();
		roomUseWay = entry.getRoomuseway();
		musicTimeLimit = entry.getMusictimelimit();
		newestMusic = entry.getNewestmusic();
		noShowMarkets = entry.getNoshowmarkets();
		picSizeChang = entry.getPicsize_chang();
		picSizeZheng = entry.getPicsize_zheng();
		recommendSinger = entry.getRecommendsinger();
		rtmpRoomIds = entry.getRtmproomids();
		singerFilePath = singerEntry.getSingerfilepath();
		singerAddTime = singerEntry.getSingeraddtime();
		timingPush = entry.getTimingpush();
		timingPushMargin = entry.getTimingpushmargin();
		zhouMusicRanking = entry.getZhoumusicranking();
		zhouUserRanking = entry.getZhouuserranking();
		upLink = entry.getUplink();
		downLink = entry.getDownlink();
		isVerified = entry.isIsyanzheng();
		
		// roomIdList is filled only when the rtmp id string is non-empty; otherwise it stays null.
		if(!TextUtils.isEmpty(rtmpRoomIds)){
			setRoomIdList(Filter2.splitToList(rtmpRoomIds));
		}
	}

	public int getKtvIsShow() {
		return ktvIsShow;
	}

	public int getZhouMusicRanking() {
		return zhouMusicRanking;
	}

	/**
	 * Returns an empty string instead of null, so callers can use string methods on it without a
	 * null check; getTimingPush below does the same.
	 */
	public String getNoShowMarkets() {
		return null == noShowMarkets ? ""  : noShowMarkets;
	}

	public String getCityFileCreateTime() {
		return cityFileCreateTime;
	}

	public String getCityFilePath() {
		return cityFilePath;
	}

	public int getIsPush() {
		return isPush;
	}

	public String getTimingPush() {
		return null == timingPush ? "" : timingPush;
	}

	public int getTimingPushMargin() {
		return timingPushMargin;
	}

	public int getCirclePush() {
		return circlePush;
	}

	public int getMusicTimeLimit() {
		return musicTimeLimit;
	}

	public int getMusicUpWay() {
		return musicUpWay;
	}

	public String getPicSizeChang() {
		return picSizeChang;
	}

	public String getPicSizeZheng() {
		return picSizeZheng;
	}

	public String getSingerAddTime() {
		return singerAddTime;
	}

	public String getSingerFilePath() {
		return singerFilePath;
	}

	public int getPhotoUpWay() {
		return photoUpWay;
	}

	public int getRoomUseWay() {
		return roomUseWay;
	}
	
	public boolean isEnableLog(){
		return enableLog;
	}

	/**
	 * Splits on commas with String.split, which keeps inner empty entries but drops trailing ones:
	 * "1,,2," gives ["1", "", "2"]. Null or "" sets the list to null. Every call replaces the old
	 * list with a new one.
	 */
	public void setRoomIds(String roomIds) {
		if(roomIds == null || "".equals(roomIds)) {
			this.roomIds = null;
			return;
		}
		String[] roomids = roomIds.split(",");
		this.roomIds = new ArrayList<String>();
		for(String id : roomids){
			this.roomIds.add(id);
		}
		
	}

	
	/**
	 * Returns the stored list itself, or null when the last input was null or empty.
	 */
	public List<String> getRoomIds(){
		return roomIds;
	}

	/**
	 * Same splitting rules as setRoomIds: "7,8" gives ["7", "8"], and null or "" gives a null
	 * list.
	 */
	public void setUserIds(String userUdses) {
		if(userUdses == null || "".equals(userUdses)) {
			this.userIds = null;
			return;
		}
		String[] userids = userUdses.split(",");
		this.userIds = new ArrayList<String>();
		for(String id : userids){
			this.userIds.add(id);
		}
		
	}
	public List<String> getUserIds(){
		return this.userIds;
	}
	public void setRoomIdList(List<String> roomIdList) {
		this.roomIdList = roomIdList;
	}
}
