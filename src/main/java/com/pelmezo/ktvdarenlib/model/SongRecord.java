/*
 * Immutable MediaItem built from nineteen values, usually through the nested Builder. The Builder
 * holds the same fields, with setters that return the builder for chaining. Each interface getter
 * returns one stored field, and getSource returns the record itself. build can be called
 * repeatedly, and each call makes a new record from the builder's current values.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public final class SongRecord implements MediaItem {
	/**
	 * These fields have no setters and are assigned only in the constructor.
	 */
	private int id;
	private String title;
	private ImageSource creator;
	private long createTime;
	private int count;
	private ImageSource singer;
	private long recordTime;
	private String coverUrl;
	private int duration;
	private int playCount;
	private String nickname;
	private boolean free;
	private int status;
	private String remark;
	private ImageSource owner;
	private boolean checked;
	private String extraA;
	private String extraB;
	private int seq;

	@Override
	public Object getSource(){
		return this;
	}
	
	/**
	 * Arguments are stored as given, with no checks. Many share a type, so two swapped ints or
	 * strings still compile; the Builder's named setters avoid that.
	 */
	public SongRecord(int id, String title, ImageSource creator,
			long createTime, int count, ImageSource singer, long recordTime,
			String coverUrl, int duration, int playCount, String nickname,
			boolean free, int status, String remark, ImageSource owner,
			boolean checked, String extraA, String extraB, int seq) {
		super();
		this.id = id;
		this.title = title;
		this.creator = creator;
		this.createTime = createTime;
		this.count = count;
		this.singer = singer;
		this.recordTime = recordTime;
		this.coverUrl = coverUrl;
		this.duration = duration;
		this.playCount = playCount;
		this.nickname = nickname;
		this.free = free;
		this.status = status;
		this.remark = remark;
		this.owner = owner;
		this.checked = checked;
		this.extraA = extraA;
		this.extraB = extraB;
		this.seq = seq;
	}
	
	@Override
	public int getSongId() {
		return id;
	}

	@Override
	public String getName() {
		return title;
	}

	@Override
	public ImageSource getCover() {
		return creator;
	}

	/**
	 * getDuration and getLength both return createTime.
	 */
	@Override
	public long getDuration() {
		return createTime;
	}

	@Override
	public int getTrackNo() {
		return count;
	}

	@Override
	public ImageSource getAudioSource() {
		return singer;
	}

	@Override
	public long getTimestamp() {
		return recordTime;
	}

	/**
	 * Returns the coverUrl field, unlike getCoverUrl below, which derives a URL from the singer
	 * source.
	 */
	@Override
	public String getArtist() {
		return coverUrl;
	}

	@Override
	public int getVersion() {
		return duration;
	}

	@Override
	public int getRank() {
		return playCount;
	}

	@Override
	public long getLength() {
		return createTime;
	}

	@Override
	public String getNote() {
		return nickname;
	}

	@Override
	public boolean isExplicit() {
		return free;
	}

	@Override
	public String getGenre() {
		return remark;
	}

	@Override
	public int getSort() {
		return status;
	}

	@Override
	public ImageSource getPhoto() {
		return owner;
	}

	/**
	 * True only when checked was set; a record built without setChecked reports false.
	 */
	@Override
	public boolean hasNoCaption() {
		return checked;
	}

	@Override
	public String getCaption() {
		return extraA;
	}

	@Override
	public String getTag() {
		return extraB;
	}

	/**
	 * A record made by the Builder reports -1 unless setSeq was called. The constructor itself
	 * applies no default.
	 */
	@Override
	public int getRating(){
		return seq;
	}

	/**
	 * Reads the singer source, not the coverUrl field; a null singer gives an empty string.
	 */
	@Override
	public String getCoverUrl() {
		ImageSource source = getAudioSource();
		return source == null ? "" : source.getFullUrl();
	}
	
	/**
	 * Same rule as getCoverUrl: returns the singer source's file name, or "" when there is none.
	 */
	@Override
	public String getCoverName(){
		ImageSource source = getAudioSource();
		return source == null ? "" : source.getFileName();
	}
	
	/**
	 * Fields start at Java defaults (0, false, null), except seq. Setters may be called in any
	 * order and any number of times, and the last value wins.
	 */
	public static class Builder {
		private int id;
		private String title;
		private ImageSource creator;
		private long createTime;
		private int count;
		private ImageSource singer;
		private long recordTime;
		private String coverUrl;
		private int duration;
		private int playCount;
		private String nickname;
		private boolean free;
		private int status;
		private String remark;
		private ImageSource owner;
		private boolean checked;
		private String extraA;
		private String extraB;
		/**
		 * Starts at -1 rather than 0, so an unset sequence differs from an explicit 0.
		 */
		private int seq = -1;
		
		public Builder setId(int id){
			this.id = id;
			return this;
		}
		
		public Builder setTitle(String title){
			this.title = title;
			return this;
		}
		
		public Builder setCreator(ImageSource creator) {
			this.creator = creator;
			return this;
		}

		public Builder setCreateTime(long createTime) {
			this.createTime = createTime;
			return this;
		}

		public Builder setCount(int count) {
			this.count = count;
			return this;
		}

		public Builder setSinger(ImageSource singer) {
			this.singer = singer;
			return this;
		}

		public Builder setRecordTime(long recordTime) {
			this.recordTime = recordTime;
			return this;
		}

		public Builder setCoverUrl(String coverUrl) {
			this.coverUrl = coverUrl;
			return this;
		}

		public Builder setDuration(int duration) {
			this.duration = duration;
			return this;
		}

		public Builder setPlayCount(int playCount) {
			this.playCount = playCount;
			return this;
		}

		public Builder setNickname(String nickname) {
			this.nickname = nickname;
			return this;
		}

		public Builder setFree(boolean free) {
			this.free = free;
			return this;
		}

		public Builder setStatus(int status) {
			this.status = status;
			return this;
		}

		public Builder setRemark(String remark) {
			this.remark = remark;
			return this;
		}

		public Builder setOwner(ImageSource owner) {
			this.owner = owner;
			return this;
		}

		public Builder setChecked(boolean checked) {
			this.checked = checked;
			return this;
		}

		public Builder setExtraA(String extraA) {
			this.extraA = extraA;
			return this;
		}

		public Builder setExtraB(String extraB) {
			this.extraB = extraB;
			return this;
		}
		
		public Builder setSeq(int seq) {
			this.seq = seq;
			return this;
		}
		
		/**
		 * Copies the builder's current values into a new record. The builder stays usable, and
		 * later setter calls do not affect records already built.
		 */
		public SongRecord build() {
			return new SongRecord(id, title, creator, createTime, count, singer,
					recordTime, coverUrl, duration, playCount, nickname, free,
					status, remark, owner, checked, extraA, extraB, seq);
		}
	}
}
