/*
 * Event song stored in user-named fields. The setters receive the handler's values, and the
 * getters named for the event lists read the same fields. For example, setAge(42) makes
 * getSongId() return 42, and setNickname("x") makes getSongName() return "x". A caller that
 * changes the handler's mapping must change the matching getter as well, since nothing else ties
 * them together.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A song entered in an event (tagChildActivityData of ActivityDataParser). The handler fills it under
 * names that do not follow the tags (MusicId is age, MusicName is nickname, UserNick is signature, IsChorus
 * is online, ...); the getters named for the event lists read those same fields.
 */
public class UserProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private int age;
	private String nickname;
	private String signature;
	private ImageSource photo;
	private ImageSource avatar;
	private ImageSource background;
	private ImageSource bigAvatar;
	private ImageSource card;
	private ImageSource badge;
	private int fans;
	private int follows;
	private int rank;
	private int visits;
	private int coins;
	private String city;
	private int exp;
	private int points;
	private int songCount;
	private int sings;
	private String location;
	private ImageSource wallpaper;
	private ImageSource ornament;
	private boolean online;
	private boolean vip;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setPhoto(ImageSource photo) {
		this.photo = photo;
	}

	public void setAvatar(ImageSource avatar) {
		this.avatar = avatar;
	}

	public void setBackground(ImageSource background) {
		this.background = background;
	}

	public void setBigAvatar(ImageSource bigAvatar) {
		this.bigAvatar = bigAvatar;
	}

	public void setCard(ImageSource card) {
		this.card = card;
	}

	public void setBadge(ImageSource badge) {
		this.badge = badge;
	}

	public void setFans(int fans) {
		this.fans = fans;
	}

	public void setFollows(int follows) {
		this.follows = follows;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public void setCoins(int coins) {
		this.coins = coins;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	public void setSings(int sings) {
		this.sings = sings;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setWallpaper(ImageSource wallpaper) {
		this.wallpaper = wallpaper;
	}

	public void setOrnament(ImageSource ornament) {
		this.ornament = ornament;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	/**
	 * getSongId reads age, so it is 0 until setAge runs.
	 */
	public int getSongId() {
		return age;
	}

	public String getSongName() {
		return nickname;
	}

	/**
	 * getUserName and getSingerName both return signature, so the user name and the singer name
	 * shown are always the same text.
	 */
	public String getUserName() {
		return signature;
	}

	public String getSingerName() {
		return signature;
	}

	/**
	 * getUserHead reads photo and getCover reads background; each is an ImageSource that may be
	 * null until set.
	 */
	public ImageSource getUserHead() {
		return photo;
	}

	public ImageSource getCover() {
		return background;
	}

	/**
	 * getFileUrl returns badge as an ImageSource, not a String.
	 */
	public ImageSource getFileUrl() {
		return badge;
	}

	/**
	 * getFileLength reads coins and getDuration reads points; both are ints.
	 */
	public int getFileLength() {
		return coins;
	}

	public int getDuration() {
		return points;
	}

	/**
	 * The chorus partner is spread over four fields: getChorusUserId reads sings,
	 * getChorusUserName reads location, getChorusUserHead reads wallpaper and getChorusFlag reads
	 * online. They are set independently, so nothing here clears the partner values when the flag
	 * is false.
	 */
	public int getChorusUserId() {
		return sings;
	}

	public String getChorusUserName() {
		return location;
	}

	public boolean getChorusFlag() {
		return online;
	}

	/**
	 * getListenCount reads rank and getFlowerCount reads fans.
	 */
	public int getListenCount() {
		return rank;
	}

	public int getFlowerCount() {
		return fans;
	}

	public ImageSource getChorusUserHead() {
		return wallpaper;
	}

}
