/*
 * Adapts a ZuopinEntity to MediaItem. Most accessors read one entity getter at call time. Four
 * return fixed values, and the two cover methods use the audio source's file name. getSource hands
 * back the wrapped entity itself.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class WorkItemWrapper implements MediaItem{
	private ZuopinEntity entity;

	@Override
	public Object getSource() {
		return getEntity();
	}
	
	/**
	 * The entity is required. Every delegating getter dereferences it, so a null entity makes them
	 * throw NullPointerException.
	 */
	public WorkItemWrapper( ZuopinEntity entity ) {
		this.entity = entity;
	}
	
	public ZuopinEntity getEntity() {
		return entity;
	}
	
	@Override
	public int getSongId() {
		return entity.getUserID();
	}

	@Override
	public String getName() {
		return entity.getUserNickName();
	}

	@Override
	public ImageSource getCover() {
		return entity.getUserHeadPath();
	}

	@Override
	public long getDuration() {
		return entity.getFileLength();
	}

	@Override
	public int getTrackNo() {
		return entity.getSongID();
	}

	@Override
	public ImageSource getAudioSource() {
		return entity.getSongPath();
	}

	@Override
	public long getTimestamp() {
		return entity.getMusicTime();
	}

	@Override
	public String getArtist() {
		return entity.getSongName();
	}

	@Override
	public int getVersion() {
		return entity.getListenCount();
	}

	@Override
	public int getRank() {
		return entity.getSongFlowersCount();
	}

	@Override
	public long getLength() {
		return entity.getFileLength();
	}

	@Override
	public String getNote() {
		return entity.getSongOrigin();
	}

	@Override
	public boolean isExplicit() {
		return entity.isChorus();
	}

    @Override
    public String getGenre() {
        return entity.getChorusUserNickName();
    }

	@Override
	public int getSort() {
		return entity.getChorusSourceUserId();
	}

	@Override
	public ImageSource getPhoto() {
		return entity.getChorusUserHead100Path();
	}

	/**
	 * This method and the three after it return constants that don't depend on the entity: false,
	 * null, null and -1.
	 */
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
	 * getCoverUrl and getCoverName both return the file name of the audio source, or "" when
	 * getAudioSource returns null.
	 */
	@Override
	public String getCoverUrl() {
		ImageSource s = getAudioSource();
		return s == null ? "" : s.getFileName();
	}

	@Override
	public String getCoverName() {
		ImageSource s = getAudioSource();
		return s == null ? "" : s.getFileName();
	}

}
