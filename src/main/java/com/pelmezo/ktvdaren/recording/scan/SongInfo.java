/*
 * Mutable holder for one song: its id, title, audio and lyric format codes, full and initial
 * pinyin, and the audio and lyric file paths, with no checks in any setter. LocalScanner keeps one
 * as currentInfo.
 */
package com.pelmezo.ktvdaren.recording.scan;

public class SongInfo {
	private int songId;
	private String title;
	/**
	 * Both formats start at the unrecognised values, AUDIO_FORMAT_UNKNOWN and -1, which are the
	 * values createTrack tests for, so an untouched instance reports no known format.
	 */
	private int format = AudioFormat.AUDIO_FORMAT_UNKNOWN;
	private int lyricFormat = -1;
	private String fullPinyin;
	private String pinyinInitials;
	private String filePath;
	private String lyricPath;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFullPinyin() {
		return fullPinyin;
	}

	public void setFullPinyin(String fullPinyin) {
		this.fullPinyin = fullPinyin;
	}

	public String getPinyinInitials() {
		return pinyinInitials;
	}

	public void setPinyinInitials(String pinyinInitials) {
		this.pinyinInitials = pinyinInitials;
	}

	public String getLyricPath() {
		return lyricPath;
	}

	public void setLyricPath(String lyricPath) {
		this.lyricPath = lyricPath;
	}

	public int getLyricFormat() {
		return lyricFormat;
	}

	public void setLyricFormat(int lyricFormat) {
		this.lyricFormat = lyricFormat;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}
}
