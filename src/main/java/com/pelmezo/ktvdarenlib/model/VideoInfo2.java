/*
 * Carries one recording from the recommendation lists as plain fields with matching getters and
 * setters. The getters from getUid on read the same fields again under the feed's own terms, so
 * one setter call changes what both names return. VideoItemWrapper reads the first set of getters
 * to show the record as a MediaItem. Nothing here checks or converts values: unset strings and
 * images stay null and unset numbers stay 0.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A recommended song (a user's recording) of the recommendation lists. The XML handlers fill it and the
 * field names do not follow the tags: RecommendContentid (the user) is videoId, RecommendContentname is title,
 * MusicId is duration, MusicName is author, ListenCount is width, FlowerCount is height, IsChorus is favorite,
 * ChorusNick is genre, UpLoadDate is url, ...; the getters named after the feed's own terms read those fields.
 */
public class VideoInfo2 implements Serializable {

	/**
	 * Fixed at 1 so that adding fields keeps earlier serialized copies readable; renaming a field
	 * or changing its type still breaks them.
	 */
	private static final long serialVersionUID = 1L;

	private int videoId;
	private String title;
	private ImageSource thumbnail;
	private int fileSize;
	private int duration;
	private String author;
	private ImageSource smallImage;
	private ImageSource largeImage;
	private ImageSource previewImage;
	private int viewCount;
	private int likeCount;
	private String description;
	private int rating;
	private int width;
	private int height;
	private int bitrate;
	private int position;
	private int length;
	private String genre;
	private ImageSource banner;
	private ImageSource detailImage;
	private boolean favorite;
	private String source;
	private int category;
	private String url;
	private String[] aliases;
	private String[] languages;
	private int sortOrder;
	private int fSource;
	private int fId;
	private int fType;
	private String hotwords;

	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ImageSource getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(ImageSource thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public ImageSource getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(ImageSource smallImage) {
		this.smallImage = smallImage;
	}

	public ImageSource getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(ImageSource largeImage) {
		this.largeImage = largeImage;
	}

	public ImageSource getPreviewImage() {
		return previewImage;
	}

	public void setPreviewImage(ImageSource previewImage) {
		this.previewImage = previewImage;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public ImageSource getBanner() {
		return banner;
	}

	public void setBanner(ImageSource banner) {
		this.banner = banner;
	}

	public ImageSource getDetailImage() {
		return detailImage;
	}

	public void setDetailImage(ImageSource detailImage) {
		this.detailImage = detailImage;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Stores the caller's array itself, not a copy, so later changes to that array show in this
	 * object; setLanguages works the same way.
	 */
	public void setAliases(String[] aliases) {
		this.aliases = aliases;
	}

	public void setLanguages(String[] languages) {
		this.languages = languages;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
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

	/**
	 * From here on each getter reads a field set through the setters above, so getUid and
	 * getVideoId always agree, as do getUsername and getTitle.
	 */
	public int getUid() {
		return videoId;
	}
	public String getUsername() {
		return title;
	}
	public ImageSource getHeadIcon() {
		return thumbnail;
	}
	/**
	 * getSid here and getTrackNo in VideoItemWrapper both end in the duration field.
	 */
	public int getSid() {
		return duration;
	}
	/**
	 * getContent and getFullName both return author, so the two always agree.
	 */
	public String getContent() {
		return author;
	}
	public String getFullName() {
		return author;
	}
	public String getDispDate() {
		return url;
	}
	/**
	 * width serves both as the listen count and as the display width: getNumView and
	 * getDisplayWidth always return the same number, e.g. 37 listens give a width of 37.
	 */
	public int getNumView() {
		return width;
	}
	public int getNumLike() {
		return height;
	}
	public int getDisplayWidth() {
		return width;
	}
	/**
	 * getPlaySongPic returns largeImage and getPlayInfo returns source; both are null until their
	 * setters run.
	 */
	public ImageSource getPlaySongPic() {
		return largeImage;
	}
	public String getPlayInfo() {
		return source;
	}
	/**
	 * false when setFavorite was never called.
	 */
	public boolean isHechang() {
		return favorite;
	}
	/**
	 * The song's length (MusicTime) as text.
	 */
	public String getSongTime() {
		// Reads likeCount and writes it in decimal, so an unset value gives "0" rather than null,
		// and 245 gives "245".
		return String.valueOf(likeCount);
	}

}
