/*
 * Holds one feed entry in a wide set of generically named fields and exposes each field again
 * under the names the feeds use, so that one class serves every feed list. Values come in through
 * the setters and go out through both the plain getters and the aliases further down. Several
 * aliases read the same field, so changing what a field holds changes every alias that reads it.
 * Comment lines are kept as two parallel arrays that are read with the same index.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * One item of the news feeds (square, friends' news, pushed news, ads): a song published or a text
 * posted by a user. The XML handlers fill it; the field names do not follow the tags (SongID is year, ChorusNick
 * is director, IsChorus is hd, the comment names and texts are subtitles and audio tracks, ...), and the
 * getters named after the feed's own terms (getSongId, getUserName, getTime, ...) read those same fields.
 */
public class MediaDetail implements Serializable {

	/**
	 * Fixed at 1 so that serialized entries stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int newsId;
	private int newsType;
	private String content;
	private int actorId;
	private String actorName;
	private String dateDiff;
	private ImageSource logo;
	private ImageSource banner;
	/**
	 * Holds the song id. getSongId, getSid and getMediaId all read it.
	 */
	private int year;
	private String name;
	/**
	 * Holds the flower count. getFlowerCount reads this field.
	 */
	private int commentCount;
	private int shitCount;
	private int favoriteCount;
	private ImageSource cover;
	private ImageSource poster;
	private ImageSource backdrop;
	private int trackCount;
	private int playCount;
	private String alias;
	/**
	 * Holds the listen count. getListenCount and getNumPlayTimes read it.
	 */
	private int shareCount;
	private int quality;
	private int rank;
	private String director;
	private ImageSource trailer;
	private ImageSource thumbnail;
	/**
	 * Holds the chorus flag. isHd and getSingerKey both return it.
	 */
	private boolean hd;
	private int dislikeCount;
	/**
	 * Comment texts. Entry i pairs with entry i of subtitles.
	 */
	private String[] audioTracks;
	/**
	 * Commenters' names, paired by index with audioTracks.
	 */
	private String[] subtitles;
	private String lyrics;
	private String credits;
	private String recordingUrl;
	private int fSource;
	private int fId;
	private int fType;
	private String hotwords;
	private String songTime;
	private String singerName;
	private Object firstPlayExtra;
	private Object secondPlayExtra;
	private Object thirdPlayExtra;
	private Object fourthPlayExtra;

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public void setNewsType(int newsType) {
		this.newsType = newsType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setActorId(int actorId) {
		this.actorId = actorId;
	}

	public void setActorName(String actorName) {
		this.actorName = actorName;
	}

	public void setDateDiff(String dateDiff) {
		this.dateDiff = dateDiff;
	}

	public ImageSource getLogo() {
		return logo;
	}

	public void setLogo(ImageSource logo) {
		this.logo = logo;
	}

	public void setBanner(ImageSource banner) {
		this.banner = banner;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getShitCount() {
		return shitCount;
	}

	public void setShitCount(int shitCount) {
		this.shitCount = shitCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public ImageSource getCover() {
		return cover;
	}

	public void setCover(ImageSource cover) {
		this.cover = cover;
	}

	public ImageSource getPoster() {
		return poster;
	}

	public void setPoster(ImageSource poster) {
		this.poster = poster;
	}

	public void setBackdrop(ImageSource backdrop) {
		this.backdrop = backdrop;
	}

	public int getTrackCount() {
		return trackCount;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount = trackCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getDirector() {
		return director;
	}

	public void setDirector(String director) {
		this.director = director;
	}

	public ImageSource getTrailer() {
		return trailer;
	}

	public void setTrailer(ImageSource trailer) {
		this.trailer = trailer;
	}

	public void setThumbnail(ImageSource thumbnail) {
		this.thumbnail = thumbnail;
	}

	public boolean isHd() {
		return hd;
	}

	public void setHd(boolean hd) {
		this.hd = hd;
	}

	public int getDislikeCount() {
		return dislikeCount;
	}

	public void setDislikeCount(int dislikeCount) {
		this.dislikeCount = dislikeCount;
	}

	public void setAudioTracks(String[] audioTracks) {
		this.audioTracks = audioTracks;
	}

	public void setSubtitles(String[] subtitles) {
		this.subtitles = subtitles;
	}

	public String getLyrics() {
		return lyrics;
	}

	public String getCredits() {
		return credits;
	}

	public String getRecordingUrl() {
		return recordingUrl;
	}

	public int getFSource() {
		return fSource;
	}

	public int getFId() {
		return fId;
	}

	public int getFType() {
		return fType;
	}

	public String getHotwords() {
		return hotwords;
	}

	public String getSongTime() {
		return songTime;
	}

	public String getSingerName() {
		return singerName;
	}

	public Object getFirstPlayExtra() {
		return firstPlayExtra;
	}

	public Object getSecondPlayExtra() {
		return secondPlayExtra;
	}

	public Object getThirdPlayExtra() {
		return thirdPlayExtra;
	}

	public Object getFourthPlayExtra() {
		return fourthPlayExtra;
	}

	/**
	 * getMessageType and getOwnerType both read newsType, so the two can never differ.
	 */
	public int getMessageType() {
		return newsType;
	}
	public int getOwnerType() {
		return newsType;
	}
	public int getId() {
		return newsId;
	}
	/**
	 * getUserId, getUid and getUidBlock all return actorId, the posting user's id.
	 */
	public int getUserId() {
		return actorId;
	}
	public int getUid() {
		return actorId;
	}
	public int getUidBlock() {
		return actorId;
	}
	/**
	 * Three spellings of the poster's name, all reading actorName.
	 */
	public String getUserName() {
		return actorName;
	}
	public String getNickname() {
		return actorName;
	}
	public String getUsername() {
		return actorName;
	}
	/**
	 * Three names for the time shown with the entry, all reading dateDiff. They return its text as
	 * stored, not a parsed date.
	 */
	public String getTime() {
		return dateDiff;
	}
	public String getPublishTime() {
		return dateDiff;
	}
	public String getDispDate() {
		return dateDiff;
	}
	/**
	 * The song id lives in year. An entry whose song id was never set reads 0.
	 */
	public int getSongId() {
		return year;
	}
	public int getSid() {
		return year;
	}
	public int getMediaId() {
		return year;
	}
	/**
	 * Three names for the song name, all reading name. getFileName reads it too.
	 */
	public String getMusicName() {
		return name;
	}
	public String getSongName() {
		return name;
	}
	public String getFullName() {
		return name;
	}
	public int getFlowerCount() {
		return commentCount;
	}
	/**
	 * getListenCount and getNumPlayTimes read shareCount, while getPlayedCount reads playCount, so
	 * the two play counts come from different fields.
	 */
	public int getListenCount() {
		return shareCount;
	}
	public int getNumPlayTimes() {
		return shareCount;
	}
	public int getPlayedCount() {
		return playCount;
	}
	/**
	 * Three names for the poster's head picture, all reading logo.
	 */
	public ImageSource getAvatar() {
		return logo;
	}
	public ImageSource getHeadIcon() {
		return logo;
	}
	public ImageSource getUserImageSource() {
		return logo;
	}
	/**
	 * The entry's picture under feed names. All of these, and getRecordCover, read cover.
	 */
	public ImageSource getImageSource() {
		return cover;
	}
	public ImageSource getPic() {
		return cover;
	}
	public ImageSource getSquareNewsImageSource() {
		return cover;
	}
	/** The recording's file (MusicBasicPath), which a friends' news row hands the player as the work's address. */
	public ImageSource getRecordCover() {
		return cover;
	}
	/**
	 * The publishing source is kept in alias.
	 */
	public String getPublishSource() {
		return alias;
	}
	/**
	 * The recording's id, title and cover reuse rank, director and trailer.
	 */
	public int getRecordingId() {
		return rank;
	}
	public String getRecordingTitle() {
		return director;
	}
	public ImageSource getRecordingCover() {
		return trailer;
	}
	/**
	 * The number of comment lines held: each pairs a commenter (getSubtitle) with the text (getAudioTrack).
	 */
	public int countTracks() {
		// Both arrays must be present. If either was never set, there are no lines.
		if (audioTracks == null || subtitles == null) {
			return 0;
		}
		// Uses the shorter length so that every index below the result is valid in both arrays.
		// For example, 5 texts and 4 names give 4 lines.
		return Math.min(audioTracks.length, subtitles.length);
	}

	/**
	 * The text of comment line index, or null when there is no such line.
	 */
	public String getAudioTrack(int index) {
		// Example: with 4 texts, index 4 or -1 returns null instead of throwing.
		return (audioTracks == null || index < 0 || index >= audioTracks.length) ? null : audioTracks[index];
	}

	/**
	 * The commenter of comment line index, or null when there is no such line.
	 */
	public String getSubtitle(int index) {
		// Checks only subtitles, so an index past countTracks can still return a name.
		return (subtitles == null || index < 0 || index >= subtitles.length) ? null : subtitles[index];
	}
	/**
	 * The song's file name (SongName holds "number-name.mp3").
	 */
	public String getFileName() {
		// Reads the same field as getSongName. Nothing here strips the number or the extension.
		return name;
	}

	/**
	 * Whether the song is a chorus, which its cover shows.
	 */
	public boolean getSingerKey() {
		// Returns the same field as isHd.
		return hd;
	}
}
