/*
 * Song record of a user's list, kept in fields with generic names. Every getter named for the
 * lists is an alias of one of those fields: getMusicId reads code, getFileUrl reads description,
 * getPlayCount reads width and getScore reads height. A write through either name is therefore
 * seen through both. The nine-argument constructor fills those same fields in the list reading and
 * leaves bitrate, fileSize, timestamp and version at zero.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.Serializable;

/**
 * A song of a user's list (UserSongsHandler) as the room box and the shake song list show it: SongID is
 * code, SongName name, MusicPath description, the listened, flower and other counts width, height, bitrate and
 * fileSize, MusicTime timestamp and MusicNo version; the getters named for the lists read these fields.
 */
public class RecordInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public RecordInfo() {
	}

	/**
	 * Each argument lands in its aliased field. For example, new RecordInfo(7, "a", t, s, 30, 90,
	 * f, c, r) gives getMusicId() 7 through code, getPlayCount() 30 through width, getScore() 90
	 * through height, and getFileUrl() f through description.
	 */
	public RecordInfo(int musicId, String songName, String uploadTime, String singer, int playCount, int score,
			String fileUrl, String coverUrl, String remark) {
		this.code = musicId;
		this.name = songName;
		this.uploadTime = uploadTime;
		this.singer = singer;
		this.width = playCount;
		this.height = score;
		this.description = fileUrl;
		this.coverUrl = coverUrl;
		this.remark = remark;
	}

	private int code;
	private String name;
	private String description;
	private int width;
	private int height;
	private int bitrate;
	private int fileSize;
	private long timestamp;
	private int version;
	private String singer;
	private String uploadTime;
	private String coverUrl;
	private String remark;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * getMusicId and setMusicId share code with getCode and setCode, so whichever setter is called
	 * last decides the value both getters return.
	 */
	public int getMusicId() {
		return code;
	}

	public void setMusicId(int value) {
		this.code = value;
	}

	public String getSongName() {
		return name;
	}

	public void setSongName(String value) {
		this.name = value;
	}

	public String getFileUrl() {
		return description;
	}

	/**
	 * setFileUrl writes the same description field that setDescription writes, so the file URL and
	 * the description can never differ.
	 */
	public void setFileUrl(String value) {
		this.description = value;
	}

	public int getPlayCount() {
		return width;
	}

	public void setPlayCount(int value) {
		this.width = value;
	}

	public int getScore() {
		return height;
	}

	public void setScore(int value) {
		this.height = value;
	}

	/**
	 * getSerialNo reads version, the same value getVersion returns.
	 */
	public int getSerialNo() {
		return version;
	}

	/**
	 * getSingerName, getArtist and getSinger all return singer, so the three are interchangeable
	 * and change together.
	 */
	public String getSingerName() {
		return singer;
	}

	public String getArtist() {
		return singer;
	}

}
