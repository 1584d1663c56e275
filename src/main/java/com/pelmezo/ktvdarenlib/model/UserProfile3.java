/*
 * Holds a user's profile as serializable mutable fields. The photo and avatar getters move an
 * image source that has no folder into a userdata photo folder. photo is keyed by ownerId and
 * avatar by userId, so the matching id must be set before the first call to each getter. The
 * getters at the end expose some fields under chorus-work names, as the comment above them
 * describes.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

import java.io.Serializable;

/**
 * Serializing an instance with a non-null ImageSource field succeeds only if ImageSource is itself
 * Serializable.
 */
public class UserProfile3 implements Serializable {
	private int userId;
	private String nick;
	private int gender;
	private int rank;
	private String location;
	private int songCount;
	private int followCount;
	private int fansCount;
	// 签名
	private String signature;
	// 爱好
	private String hobby;
	private boolean online;
	private int score;
	private int age;
	private int ownerId;
	private String bio;
	private ImageSource smallPhoto;
	private ImageSource photo;
	private ImageSource coverPhoto;
	private ImageSource avatar;
	private ImageSource bigPhoto;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getGender() {
		return gender;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocation() {
		return location;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	public void setSongCount(int songCount) {
		this.songCount = songCount;
	}

	public int getSongCount() {
		return songCount;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getHobby() {
		return hobby;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getScore() {
		return score;
	}

	public void setSmallPhoto(ImageSource smallPhoto) {
		this.smallPhoto = smallPhoto;
	}

	public ImageSource getSmallPhoto() {
		return smallPhoto;
	}

	/**
	 * Builds the folder from ownerId, not userId: ownerId 7 and file "b.jpg" give a source in
	 * ".../userdata/7/photo". The rebuilt source replaces the field, so later calls return it
	 * directly if it then has a folder.
	 */
	public ImageSource getPhoto() {
		if (photo != null && !photo.hasFolder()) {
			photo = ImageSource.create("http://www.songshare.example/userdata/" + ownerId + "/photo", photo.getFileName());
		}
		return photo;
	}

	public void setPhoto(ImageSource photo) {
		this.photo = photo;
	}

	public void setCoverPhoto(ImageSource coverPhoto) {
		this.coverPhoto = coverPhoto;
	}

	/**
	 * Follows the same rule as getPhoto but keys the folder by userId. A null avatar is returned
	 * as null.
	 */
	public ImageSource getAvatar() {
		if (avatar != null && !avatar.hasFolder()) {
			avatar = ImageSource.create("http://www.songshare.example/userdata/" + userId + "/photo", avatar.getFileName());
		}
		return avatar;
	}

	public void setAvatar(ImageSource avatar) {
		this.avatar = avatar;
	}

	public void setBigPhoto(ImageSource bigPhoto) {
		this.bigPhoto = bigPhoto;
	}

	/**
	 * The getters below give the chorus work lists their own names for the fields above: the song's
	 * name is location, its flowers fansCount, its listens followCount and its upload date hobby.
	 */
	public String getTitle() {
		return location;
	}

	public String getUserName() {
		return nick;
	}

	/**
	 * Goes through getAvatar, so the head image gets the same folder rebuild.
	 */
	public ImageSource getHeadImageSource() {
		return getAvatar();
	}

	public int getFlowerCount() {
		return fansCount;
	}

	public int getListenedCount() {
		return followCount;
	}

	/**
	 * Returns the hobby field, which holds the upload time for chorus works.
	 */
	public String getUploadTime() {
		return hobby;
	}
}
