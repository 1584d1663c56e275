/*
 * Holds one user's or chorus's details as plain mutable fields that a parser fills through setters
 * and screens read back through getters. The photo and thumbnail getters turn a source with no
 * folder into one under that user's photo folder, built from userId. Set userId before the first
 * call to either getter. A second group of getters and setters at the end reads and writes the
 * same fields under other names, so one field can carry two meanings. toString joins most fields
 * with '|' inside square brackets.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class ChorusDetail {
	private int userId;
	private String nick;
	private String name;
	private int duration;
	private String artist;
	private String album;
	private int hits;
	private int rating;
	private int votes;
	private int level;
	private String lyricPath;
	private int quality;
	private int sampleRate;
	private int flags;
	private int type;
	private int status;
	private int priority;
	private String remark;
	private ImageSource photo;
	private ImageSource thumbnail;
	private int sortOrder;
	private int sequence;
	private int speed;
	private int position;
	private String description;
	private String extra;
	private String tag;
	/**
	 * These four fields start at explicit values: false, 1, 0 and 0. Every other field starts at
	 * the Java default of zero or null.
	 */
	private boolean hidden = false;
	private int version = 1;
	private int count = 0;
	private int state = 0;

	/**
	 * Never returns null: an unset name reads as "". The getCircleId alias below returns the raw
	 * field, so it can still give null.
	 */
	public String getName() {
		if (name == null) {
			return "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getLyricPath() {
		return lyricPath;
	}

	public void setLyricPath(String lyricPath) {
		this.lyricPath = lyricPath;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getState() {
		return state;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Rank has no field of its own and shares position with getPosition and setPosition, so
	 * writing either pair changes what both pairs read.
	 */
	public int getRank() {
		return position;
	}

	public void setRank(int rank) {
		this.position = rank;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * A null photo stays null. A photo without a folder is replaced by a new source with the same
	 * file name, placed in the userdata folder for the current userId. For example, userId 42 and
	 * file "a.jpg" give a source in folder ".../userdata/42/photo". The new source is stored back
	 * into the field, so the userId used is the one current at that call.
	 */
	public ImageSource getPhoto() {
		if (photo == null) {
			return null;
		}
		if (!photo.hasFolder()) {
			photo = ImageSource.create("http://www.songshare.example/userdata/" + userId + "/photo", photo.getFileName());
		}
		return photo;
	}

	public void setPhoto(ImageSource photo) {
		this.photo = photo;
	}

	/**
	 * Follows the same rebuild rule as getPhoto and uses the same per-user photo folder. A null
	 * thumbnail is returned as null.
	 */
	public ImageSource getThumbnail() {
		if (thumbnail != null && !thumbnail.hasFolder()) {
			thumbnail = ImageSource.create("http://www.songshare.example/userdata/" + userId + "/photo", thumbnail.getFileName());
		}
		return thumbnail;
	}

	public void setThumbnail(ImageSource thumbnail) {
		this.thumbnail = thumbnail;
	}

	@Override
	public String toString() {
		// The literal text "SongCount" sits between flags and rating without a value. The fields
		// name, hits, type, photo, thumbnail and tag do not appear.
		return "[" + userId + "|" + nick + "|" + artist + "|" + album + "|" + lyricPath + "|" + duration + "|"
				+ quality + "|" + sampleRate + "|" + status + "|" + priority + "|" + sortOrder + "|" + flags
				+ "|SongCount|" + rating + "|" + sequence + "|" + speed + "|" + hidden + "|" + version
				+ "|" + state + "|" + extra + "|" + count + "|" + description + "|" + position + "|" + level + "|"
				+ remark + "]";
	}

	public int getHits() {
		return hits;		
	}

	public void setHits(int hits) {
		this.hits = hits;		
	}

	public String getTag() {
		return tag;
	}

	/*
	 * A user's space reads the login reply (UserLoginParser) under its own names: the encrypted id
	 * is name, the account nick, the nickname lyricPath, the introduction description, the title
	 * album, the fans and follows status and priority, the follow state rank (IsAttention), the
	 * user type level (1 for a blacklisted user), the head picture thumbnail and the theme photo.
	 */

	public String getCircleId() {
		return name;
	}

	public String getUserName() {
		return nick;
	}

	public String getNickname() {
		return lyricPath;
	}

	public String getSignature() {
		return description;
	}

	/**
	 * Both getContent and getSignature return the description field.
	 */
	public String getContent() {
		return description;
	}

	public String getSingerTitle() {
		return album;
	}

	public int getFans() {
		return status;
	}

	public int getFollows() {
		return priority;
	}

	public ImageSource getAvatar() {
		// Goes through getThumbnail, and getBackgroundImage below goes through getPhoto, so both
		// get the folder rebuild instead of the raw field.
		return getThumbnail();
	}

	public ImageSource getBackgroundImage() {
		return getPhoto();
	}

	public int getAttention() {
		// getAttention and getAttentionState both read position through getRank, the same value
		// that setAttention writes.
		return getRank();
	}

	public int getAttentionState() {
		return getRank();
	}

	public void setAttention(int attention) {
		setRank(attention);
	}

	public int getBlacklist() {
		return level;
	}

	public void setUserType(int userType) {
		// Writes level, so the value is read back by both getLevel and getBlacklist.
		setLevel(userType);
	}

	public void setRelation(int relation) {
		setType(relation);
	}
}
