/*
 * Holds one song's catalogue data as mutable fields filled through setters. The text getters for
 * title, artist and genre never return null: an unset value reads as "". Some fields, such as url,
 * coverUrl, trackNumber, likeCount and downloadCount, can be set here but have no getter.
 */
package com.pelmezo.ktvdarenlib.model;

public class SongInfo2 {
	private int songId;
	private String title;
	private String artist;
	private String genre;
	private int bitrate;
	private int trackNumber;
	private int fileSize;
	private int playCount;
	private int likeCount;
	private String url;
	private String coverUrl;
	private int downloadCount;

	/**
	 * An unset title reads as "". getArtist and getGenre follow the same rule.
	 */
	public String getTitle() {
		if (title == null) {
			return "";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		if (artist == null) {
			return "";
		}
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getGenre() {
		if (genre == null) {
			return "";
		}
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	/**
	 * The numeric getters return 0 for any field whose setter was never called.
	 */
	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}
}
