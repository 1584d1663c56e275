package com.pelmezo.ktvdarenlib.model;

/**
 * A friend picked to receive a gift: the encrypted user id and the nickname.
 */
public class FriendEntity {

	private String userIdCrypted;
	private String nickname;

	public String getUserIdCrypted() {
		return userIdCrypted;
	}

	public String getNickname() {
		return nickname;
	}

}
