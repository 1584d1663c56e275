/*
 * Presents a VideoInfo as a MediaItem by forwarding each interface getter to one VideoInfo getter,
 * with getSource returning the wrapped object. The pairing goes by position, not by name: for
 * instance, getSongId reads getPageSize and getArtist reads getTitle, so check this table before
 * changing either side. Caption, tag, rating and hasNoCaption return constants.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class SongItemAdapter implements MediaItem {

	private VideoInfo song;

	@Override
	public Object getSource() {
		return getSong();
	}
	/**
	 * Every forwarding getter dereferences song, so a null here fails on first use.
	 */
	public SongItemAdapter(VideoInfo song){
		this.song = song;
	}
	
	public VideoInfo getSong() {
		return song;
	}

	@Override
	public int getSongId() {
		return song.getPageSize();
	}

	@Override
	public String getName() {
		return song.getExtra();
	}

	@Override
	public ImageSource getCover() {
		return song.getThumb();
	}

	@Override
	public long getDuration() {
		// getDuration and getLength both read getTimestamp.
		return song.getTimestamp();
	}

	@Override
	public int getTrackNo() {
		return song.getSeq();
	}

	@Override
	public ImageSource getAudioSource() {
		return song.getCover();
	}

	@Override
	public long getTimestamp() {
		return song.getUpdatedAt();
	}

	@Override
	public String getArtist() {
		return song.getTitle();
	}

	@Override
	public int getVersion() {
		return song.getDepth();
	}

	@Override
	public int getRank() {
		return song.getScore();
	}

	@Override
	public long getLength() {
		return song.getTimestamp();
	}

	@Override
	public String getNote() {
		return song.getDesc();
	}

	@Override
	public boolean isExplicit() {
		return song.isVisible();
	}

	@Override
	public String getGenre() {
		return song.getLang();
	}

	@Override
	public int getSort() {
		return song.getLikes();
	}

	@Override
	public ImageSource getPhoto() {
		return song.getIcon();
	}

	@Override
	public boolean hasNoCaption() {
		return false;
	}

	@Override
	public String getCaption() {
		return null;
	}

	@Override
	public String getTag() {
		return null;
	}

	@Override
	public int getRating() {
		return -1;
	}

	/**
	 * Built from getAudioSource, which is the VideoInfo cover. An absent source yields an empty
	 * string, not null.
	 */
	@Override
	public String getCoverUrl() {
		ImageSource source = getAudioSource();
		return source == null ? "" : source.getFullUrl();
	}
	
	@Override
	public String getCoverName(){
		ImageSource source = getAudioSource();
		return source == null ? "" : source.getFileName();
	}


}
