/*
 * Holds one user's session in a room, together with song-related fields for singer, path, caption
 * and lyric version. fromJson builds an instance from a server object, trims every string it reads
 * and reads state as an int; a null object gives null. setPath also derives a file name from the
 * path into pathSinger.
 */
package com.pelmezo.ktvdarenlib.model.live;

import org.json.JSONObject;

public class RoomSessionInfo {
	private String username;
	private String usernick;
	private String userheader;
	private String signature;
	private String userid;
	private String sessionid;
	private String roomid;
	private int state;
	private String musicid;
	private String singer;
	/**
	 * Written only by setPath.
	 */
	private String pathSinger;
	
	private String path;
	private String caption;
	private String lyricVersion;
	
	public String getSessionId() {
		return sessionid;
	}
	
	public void setSessionId(String sessionId) {
		this.sessionid = sessionId;
	}
	
	public int getState() {
		return state;
	}
	
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * The session's state under the name the player callbacks use: 2 while the user is on the mic.
	 */
	public int getType() {
		return state;
	}
	
	public String getRoomId() {
		return roomid;
	}
	
	public void setRoomId(String roomId) {
		this.roomid = roomId;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public void setUserNick(String userNick) {
		this.usernick = userNick;
	}
	
	public String getUserNick() {
		return usernick;
	}
	
	public String getUserId() {
		return userid;
	}
	
	public void setUserId(String userId) {
		this.userid = userId;
	}
	
	public String getUserHeader() {
		return userheader;
	}
	
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getMusicId() {
		return musicid;
	}
	
	public void setUserHeader(String userHeader) {
		this.userheader = userHeader;
	}
	
	public void setMusicId(String musicId) {
		this.musicid = musicId;
	}
	
	public String getSinger() {
		return singer;
	}
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setSinger(String singer) {
		this.singer = singer;
	}
	
	public String getLyricVersion() {
		return lyricVersion;
	}
	
	/**
	 * Takes the text between the last '/' and the first '.'. Example: "a/b/song.mp3" gives fs 3
	 * and s 8, so "song". "dir.x/song" gives s 3, which comes before fs 5, so the result is null.
	 * A null path leaves the earlier pathSinger as it was.
	 */
	public void setPath(String path) {
		this.path = path;
		
		// file name between the last '/' and the first '.'
		if (path != null) {
			int fs = path.lastIndexOf('/');
			int s = path.indexOf('.');
			if (s > 0 && s > fs) {
				// When there is no '/' or the only one is at index 0, the name is taken from index
				// 0.
				if (fs > 0) {
					pathSinger = path.substring(fs + 1, s);
				} else {
					pathSinger = path.substring(0, s);
				}
			} else {
				pathSinger = null;
			}
		}
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setLyricVersion(String lyricVersion) {
		this.lyricVersion = lyricVersion;
	}
	
	/**
	 * optString yields an empty string for a missing key and optInt yields 0, so no string field
	 * read here ends up null.
	 */
	public static RoomSessionInfo fromJson(JSONObject json) {
		RoomSessionInfo result = null;
		
		if (json == null) {
			result = null;
		} else {
			result = new RoomSessionInfo();
			result.setUsername(optTrimmedString(json, "username"));
			result.setUserNick(optTrimmedString(json, "usernick"));
			result.setUserHeader(optTrimmedString(json, "userheader"));
			result.setSignature(optTrimmedString(json, "signature"));
			result.setUserId(optTrimmedString(json, "userid"));
			result.setSessionId(optTrimmedString(json, "sessionid"));
			result.setRoomId(optTrimmedString(json, "roomid"));
			result.setMusicId(optTrimmedString(json, "musicid"));
			result.setSinger(optTrimmedString(json, "bzsinger"));
			// bzpath goes through setPath, so pathSinger is derived at the same time.
			result.setPath(optTrimmedString(json, "bzpath"));
			result.setCaption(optTrimmedString(json, "bzcaption"));
			result.setLyricVersion(optTrimmedString(json, "lyricversion"));
			result.setState(json.optInt("state"));
		}
		
		return result;
	}
	
	/**
	 * Reads the value with optString, which gives an empty string for a missing key, and returns
	 * it trimmed.
	 */
	private static String optTrimmedString(JSONObject json, String name) {
		String str = json.optString(name);
		
		return str != null ? str.trim() : null;
	}
}
