/*
 * Song category of the accompaniment lists, kept in song-named fields and filled by the XML
 * handlers through setters. duplicate makes a field-by-field copy in which the scalar values are
 * independent, but the ImageSource objects and the frame arrays are shared with the original.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A song category of the accompaniment lists (bzclass): its id, title, pictures, the query its song list
 * is fetched with (lyricsUrl, lyricsPath), its display style (plays) and, for banners, the frame sizes, indexes
 * and times. As elsewhere the names do not follow the tags; the XML handlers hold the mapping.
 */
public class Track implements Serializable {

	private static final long serialVersionUID = 1L;

	private int songId;
	private String title;
	private String album;
	private String artist;
	/**
	 * banner, cover and preview are held by reference, both here and in a copy made by duplicate.
	 */
	private ImageSource banner;
	private ImageSource cover;
	private ImageSource preview;
	private int duration;
	/**
	 * plays holds the category's display style, not a play count.
	 */
	private int plays;
	private boolean favorite;
	/**
	 * The setters store the caller's array and the getters hand out that same array, so writing an
	 * element through any holder changes it for all of them.
	 */
	private int[] frameIndexes;
	private int[] frameSizes;
	private int[] frameTimes;
	private String lyricsPath;
	/**
	 * lyricsUrl and lyricsPath together hold the query used to fetch the category's song list;
	 * both are needed to build the request.
	 */
	private String lyricsUrl;
	private int rating;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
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

	public ImageSource getBanner() {
		return banner;
	}

	public void setBanner(ImageSource banner) {
		this.banner = banner;
	}

	public ImageSource getCover() {
		return cover;
	}

	public void setCover(ImageSource cover) {
		this.cover = cover;
	}

	public ImageSource getPreview() {
		return preview;
	}

	public void setPreview(ImageSource preview) {
		this.preview = preview;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getPlays() {
		return plays;
	}

	public void setPlays(int plays) {
		this.plays = plays;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int[] getFrameIndexes() {
		return frameIndexes;
	}

	public void setFrameIndexes(int[] frameIndexes) {
		this.frameIndexes = frameIndexes;
	}

	public int[] getFrameSizes() {
		return frameSizes;
	}

	public void setFrameSizes(int[] frameSizes) {
		this.frameSizes = frameSizes;
	}

	public int[] getFrameTimes() {
		return frameTimes;
	}

	public void setFrameTimes(int[] frameTimes) {
		this.frameTimes = frameTimes;
	}

	public String getLyricsPath() {
		return lyricsPath;
	}

	public void setLyricsPath(String lyricsPath) {
		this.lyricsPath = lyricsPath;
	}

	public String getLyricsUrl() {
		return lyricsUrl;
	}

	public void setLyricsUrl(String lyricsUrl) {
		this.lyricsUrl = lyricsUrl;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	/**
	 * A copy of this category; the arrays are shared, as nothing changes them after parsing.
	 */
	public Track duplicate() {
		// Scalars and strings are copied, so changing plays or title on the copy leaves the
		// original alone. The arrays are not copied: after copy.getFrameSizes()[0] = 5, the
		// original's getFrameSizes()[0] is 5 too.
		Track t = new Track();
		t.songId = songId;
		t.title = title;
		t.album = album;
		t.artist = artist;
		t.banner = banner;
		t.cover = cover;
		t.preview = preview;
		t.duration = duration;
		t.plays = plays;
		t.favorite = favorite;
		t.frameIndexes = frameIndexes;
		t.frameSizes = frameSizes;
		t.frameTimes = frameTimes;
		t.lyricsPath = lyricsPath;
		t.lyricsUrl = lyricsUrl;
		t.rating = rating;
		return t;
	}

}
