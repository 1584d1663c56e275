/*
 * Recording of a user's song list, filled through song-named setters and read through getters with
 * generic names that alias those fields. For example, getSeq reads musicId, getPageSize reads
 * userId and getTitle reads musicName. Because only the setters use the song names, find a value's
 * meaning by following which field a getter returns, not by the getter's name.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A recording of a user's song list (UserMusicListHandler): the song, its file, counts, the chorus
 * partner and the flags (stick: pinned as the main song). The getters named for the lists read these fields,
 * in the same reading as SongItemAdapter's (getSeq is the song, getPageSize the user, ...).
 */
public class VideoInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int musicId;
	private int musicNo;
	private String musicName;
	private String musicMessage;
	private String musicTail;
	private ImageSource musicPath;
	/**
	 * musicSize and musicTime are longs and are read back through getTimestamp and getUpdatedAt,
	 * so getTimestamp returns the file size, not a time.
	 */
	private long musicSize;
	private long musicTime;
	private int userId;
	private String userNick;
	private ImageSource userHead;
	private int listenCount;
	private int flowerCount;
	private int shareCount;
	private int remarkCount;
	private boolean chorus;
	private int chorusId;
	private int chorusUserId;
	private String chorusNick;
	private ImageSource chorusHead;
	private ImageSource themePic;
	private ImageSource themePic200;
	private String upLoadDate;
	private boolean stick;
	private boolean local;

	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}

	public void setMusicNo(int musicNo) {
		this.musicNo = musicNo;
	}

	public void setMusicName(String musicName) {
		this.musicName = musicName;
	}

	public void setMusicMessage(String musicMessage) {
		this.musicMessage = musicMessage;
	}

	public void setMusicTail(String musicTail) {
		this.musicTail = musicTail;
	}

	public void setMusicPath(ImageSource musicPath) {
		this.musicPath = musicPath;
	}

	public void setMusicSize(long musicSize) {
		this.musicSize = musicSize;
	}

	public void setMusicTime(long musicTime) {
		this.musicTime = musicTime;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public void setUserHead(ImageSource userHead) {
		this.userHead = userHead;
	}

	public void setListenCount(int listenCount) {
		this.listenCount = listenCount;
	}

	public void setFlowerCount(int flowerCount) {
		this.flowerCount = flowerCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public void setRemarkCount(int remarkCount) {
		this.remarkCount = remarkCount;
	}

	public void setChorus(boolean chorus) {
		this.chorus = chorus;
	}

	public void setChorusId(int chorusId) {
		this.chorusId = chorusId;
	}

	public void setChorusUserId(int chorusUserId) {
		this.chorusUserId = chorusUserId;
	}

	public void setChorusNick(String chorusNick) {
		this.chorusNick = chorusNick;
	}

	public void setChorusHead(ImageSource chorusHead) {
		this.chorusHead = chorusHead;
	}

	public void setThemePic(ImageSource themePic) {
		this.themePic = themePic;
	}

	public void setThemePic200(ImageSource themePic200) {
		this.themePic200 = themePic200;
	}

	public void setUpLoadDate(String upLoadDate) {
		this.upLoadDate = upLoadDate;
	}

	public void setStick(boolean stick) {
		this.stick = stick;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/**
	 * Returns userId: after setUserId(301), getPageSize() gives 301.
	 */
	public int getPageSize() {
		return userId;
	}

	public String getExtra() {
		return userNick;
	}

	/**
	 * getThumb reads userHead and getExtra reads userNick, so both belong to the recording's
	 * owner.
	 */
	public ImageSource getThumb() {
		return userHead;
	}

	public long getTimestamp() {
		return musicSize;
	}

	public int getSeq() {
		return musicId;
	}

	/**
	 * getCover returns musicPath, the recording's file, as an ImageSource.
	 */
	public ImageSource getCover() {
		return musicPath;
	}

	public long getUpdatedAt() {
		return musicTime;
	}

	public String getTitle() {
		return musicName;
	}

	/**
	 * getDepth reads listenCount and getScore reads flowerCount.
	 */
	public int getDepth() {
		return listenCount;
	}

	public int getScore() {
		return flowerCount;
	}

	public String getDesc() {
		return musicTail;
	}

	/**
	 * isVisible returns the chorus flag, and isLocked returns stick, which marks the song pinned
	 * as the main song.
	 */
	public boolean isVisible() {
		return chorus;
	}

	/**
	 * getLang and getChorusUserName both return chorusNick, and getLikes and getChorusUserId both
	 * return chorusUserId, so each pair always agrees.
	 */
	public String getLang() {
		return chorusNick;
	}

	public String getChorusUserName() {
		return chorusNick;
	}

	public int getLikes() {
		return chorusUserId;
	}

	public int getChorusUserId() {
		return chorusUserId;
	}

	/**
	 * getIcon reads chorusHead, getPoster reads themePic and getBackdrop reads themePic200.
	 */
	public ImageSource getIcon() {
		return chorusHead;
	}

	public ImageSource getPoster() {
		return themePic;
	}

	public ImageSource getBackdrop() {
		return themePic200;
	}

	/**
	 * getRank reads shareCount and getWeight reads remarkCount.
	 */
	public int getRank() {
		return shareCount;
	}

	public int getWeight() {
		return remarkCount;
	}

	/**
	 * getSummary reads musicMessage, getDesc reads musicTail and getTagText reads the upload date,
	 * which is kept as the String given to setUpLoadDate.
	 */
	public String getSummary() {
		return musicMessage;
	}

	public String getTagText() {
		return upLoadDate;
	}

	public boolean isLocked() {
		return stick;
	}

}
