/*
 * Holds the signed-in user's own details as filled from the user detail data. The values go in
 * through the setters. They are read back through short getters (getUserid, getUsername,
 * getNickname, getSex, getBirthday, getSignature, isHideYear) whose names differ from the field
 * names. Every field is null, 0 or false until its setter runs.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A user's own details (UserDetailHandler): account, names, sex, birthday (and whether its year is
 * hidden), address, contacts and introduction.
 */
public class MetadataInfo implements Serializable {

	/**
	 * Fixed at 1 so that serialized details stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int userId;
	private String accountNumber;
	private String emailValid;
	private ImageSource headPicPath;
	/**
	 * When true, the birthday is shown without its year. The stored userBirthday keeps the full
	 * value, and only isHideYear carries the choice.
	 */
	private boolean hideBirthdayYear;
	private String userAddrCity;
	private String userAddrProvince;
	/**
	 * The birthday as text. It is not parsed or checked here.
	 */
	private String userBirthday;
	private String userIntroduction;
	private String userMailboxNumber;
	private String userName;
	private String userNickName;
	private String userPhoneNumber;
	private String userQQNumber;
	private String userSex;
	private String userTwitterNumber;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setEmailValid(String emailValid) {
		this.emailValid = emailValid;
	}

	public void setHeadPicPath(ImageSource headPicPath) {
		this.headPicPath = headPicPath;
	}

	public void setHideBirthdayYear(boolean hideBirthdayYear) {
		this.hideBirthdayYear = hideBirthdayYear;
	}

	public void setUserAddrCity(String userAddrCity) {
		this.userAddrCity = userAddrCity;
	}

	public void setUserAddrProvince(String userAddrProvince) {
		this.userAddrProvince = userAddrProvince;
	}

	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}

	public void setUserIntroduction(String userIntroduction) {
		this.userIntroduction = userIntroduction;
	}

	public void setUserMailboxNumber(String userMailboxNumber) {
		this.userMailboxNumber = userMailboxNumber;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public void setUserPhoneNumber(String userPhoneNumber) {
		this.userPhoneNumber = userPhoneNumber;
	}

	public void setUserQQNumber(String userQQNumber) {
		this.userQQNumber = userQQNumber;
	}

	public void setUserSex(String userSex) {
		this.userSex = userSex;
	}

	public void setUserTwitterNumber(String userTwitterNumber) {
		this.userTwitterNumber = userTwitterNumber;
	}

	/**
	 * A second name for getUserId, spelled with a lower-case i. Both return userId.
	 */
	public int getUserid() {
		return userId;
	}

	/**
	 * Reads userName. The nickname is kept apart in userNickName.
	 */
	public String getUsername() {
		return userName;
	}

	public String getNickname() {
		return userNickName;
	}

	public String getSex() {
		return userSex;
	}

	public String getBirthday() {
		return userBirthday;
	}

	/**
	 * The signature is the stored introduction text.
	 */
	public String getSignature() {
		return userIntroduction;
	}

	/**
	 * Reports the hideBirthdayYear flag under a shorter name.
	 */
	public boolean isHideYear() {
		return hideBirthdayYear;
	}

}
