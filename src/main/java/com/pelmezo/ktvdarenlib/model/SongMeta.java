/*
 * Event record of a KTV store, kept in song-named fields that are filled by setters and read by
 * getters. Each field means what the handler puts into it rather than what its name says: for
 * example, the poster goes into genre and its size into duration and year. Every field is an int,
 * a String or a boolean, so the Serializable form needs no further setup.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.Serializable;

/**
 * An event of a KTV store (ChildActivityHandler): id, title, the poster and its size (genre, duration by
 * year), the list picture and its size (album, discNo by trackNo), the base URL of the pictures (url), the
 * ranking rules (path), the info page (lyrics), the times (format, bitrate) and more; the handler keeps the
 * mapping of the tags.
 */
public class SongMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String album;
	private String artist;
	/**
	 * bitrate is a String because it holds one of the event's times rather than a number; format
	 * holds the other time.
	 */
	private String bitrate;
	private String cover;
	private int discNo;
	private int trackNo;
	/**
	 * duration and year each hold one number of the poster's size, while discNo and trackNo do the
	 * same for the list picture.
	 */
	private int duration;
	private int year;
	private boolean favorite;
	private String format;
	private String genre;
	/**
	 * lyrics holds the info page and path holds the ranking rules, each as plain text.
	 */
	private String lyrics;
	private String path;
	/**
	 * url is the base for the picture addresses stored in the other fields, so a picture cannot be
	 * shown from those fields alone.
	 */
	private String url;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getBitrate() {
		return bitrate;
	}

	public void setBitrate(String bitrate) {
		this.bitrate = bitrate;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getDiscNo() {
		return discNo;
	}

	public void setDiscNo(int discNo) {
		this.discNo = discNo;
	}

	public int getTrackNo() {
		return trackNo;
	}

	public void setTrackNo(int trackNo) {
		this.trackNo = trackNo;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
