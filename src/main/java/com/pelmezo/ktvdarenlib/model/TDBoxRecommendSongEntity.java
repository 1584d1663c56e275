/*
 * Carries one recommended song (singer, name and number) and exposes it through the SongInfo
 * accessors. Each setter logs its argument under the FastJsonParser tag before storing it, and two
 * setters normalise their input.
 */
package com.pelmezo.ktvdarenlib.model;

import android.util.Log;

import com.pelmezo.ktvdarenlib.model.song.SongInfo;

import java.io.Serializable;

public class TDBoxRecommendSongEntity implements IUnconfusable, SongInfo, Serializable {

	private String singer;
	private String music_no;
	private String musicname;
	private String singerIcon;
	private int musicNo;

	public String getSingerIcon() {
		return singerIcon;
	}

	public void setSingerIcon(String singerIcon) {
		Log.d("FastJsonParser", "singerIcon = " + singerIcon);
		this.singerIcon = singerIcon;
	}

	public int getMusicNo() {
		return musicNo;
	}

	public void setMusicNo(int musicNo) {
		Log.d("FastJsonParser", "musicNo = " + musicNo);
		this.musicNo = musicNo;
	}

	public String getMusicName() {
		return musicname;
	}

	public void setMusicName(String musicname) {
		Log.d("FastJsonParser", "musicName = " + musicname);
		this.musicname = musicname;
	}

	public String getSinger() {
		return singer;
	}

	/**
	 * Keeps only the part before the first comma, so "A,B" is stored as "A". An input of nothing
	 * but commas splits to an empty array and is stored unchanged. A null argument throws from
	 * split.
	 */
	public void setSinger(String singer) {
		Log.d("FastJsonParser", "singer = " + singer);
		String[] split = singer.split(",");
		if (split.length == 0) {
			this.singer = singer;
		} else {
			this.singer = split[0];
		}
	}

	public String getMusic_no() {
		return music_no;
	}

	/**
	 * Stores the raw text, then parses the part before the last dot into musicNo, so "1234.mp3"
	 * gives 1234. With no dot, or a non-numeric prefix, the exception is printed and musicNo keeps
	 * its earlier value.
	 */
	public void setMusic_no(String music_no) {
		Log.d("FastJsonParser", "music_no = " + music_no);
		try {
			this.music_no = music_no;
			musicNo = Integer.parseInt(music_no.substring(0, music_no.lastIndexOf('.')));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns musicNo, which both setMusicNo and setMusic_no write; whichever ran last decides.
	 */
	@Override
	public int getSongID() {
		return musicNo;
	}

	@Override
	public String getSongName() {
		return musicname;
	}

	@Override
	public String getSingerName() {
		return singer;
	}
}
