/*
 * Forwards every MediaItem getter to one getter of the wrapped VideoInfo2 and keeps no copy, so
 * later changes to the entity show through at once. getSource and getEntity hand back that same
 * object. The caption, tag and rating answers are fixed whatever the entity holds.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

/**
 * Exposes a VideoInfo2 through MediaItem, with the same reading of the getters as WorkItemWrapper:
 * getSongId is the user, getTrackNo the song, getAudioSource the song's file, and so on.
 */
public class VideoItemWrapper implements MediaItem {
	private static final long serialVersionUID = 1L;

	private VideoInfo2 entity;

	/**
	 * The entity is used by every getter without a null check, so it must not be null.
	 */
	public VideoItemWrapper(VideoInfo2 entity) {
		this.entity = entity;
	}

	public VideoInfo2 getEntity() {
		return entity;
	}

	@Override
	public Object getSource() {
		return getEntity();
	}

	public int getUserId() {
		return entity.getVideoId();
	}

	@Override
	public int getSongId() {
		return entity.getVideoId();
	}

	@Override
	public String getName() {
		return entity.getTitle();
	}

	@Override
	public ImageSource getCover() {
		return entity.getThumbnail();
	}

	@Override
	public long getDuration() {
		// The int view count is widened to long; getLength below returns the same value.
		return entity.getViewCount();
	}

	@Override
	public int getTrackNo() {
		return entity.getDuration();
	}

	@Override
	public ImageSource getAudioSource() {
		// previewImage is the image that getCoverUrl and getCoverName read through this method.
		return entity.getPreviewImage();
	}

	@Override
	public long getTimestamp() {
		return entity.getLikeCount();
	}

	@Override
	public String getArtist() {
		return entity.getAuthor();
	}

	@Override
	public int getVersion() {
		return entity.getWidth();
	}

	@Override
	public int getRank() {
		return entity.getHeight();
	}

	@Override
	public long getLength() {
		return entity.getViewCount();
	}

	@Override
	public String getNote() {
		return entity.getSource();
	}

	@Override
	public boolean isExplicit() {
		return entity.isFavorite();
	}

	@Override
	public String getGenre() {
		return entity.getGenre();
	}

	@Override
	public int getSort() {
		return entity.getLength();
	}

	@Override
	public ImageSource getPhoto() {
		return entity.getBanner();
	}

	@Override
	public boolean hasNoCaption() {
		// These four answers never consult the entity: the no-caption flag is false, caption and
		// tag are null, and rating is -1.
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
	 * Both cover getters read the audio source, returning an empty string when it is null: the
	 * URL (which the music service plays) and the file name.
	 */
	@Override
	public String getCoverUrl() {
		ImageSource s = getAudioSource();
		// When the entity has a source, the result is whatever getFullUrl builds; callers never
		// see null from these two methods.
		return s == null ? "" : s.getFullUrl();
	}

	@Override
	public String getCoverName() {
		ImageSource s = getAudioSource();
		return s == null ? "" : s.getFileName();
	}
}
