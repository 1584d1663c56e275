/*
 * Holds one stored account, written and read through its accessors by the account store. Each
 * account value sits in a field named for a room, so the room-named getters return account data:
 * getRoomId gives the user id, getOwner the nickname, getStatus the user's room, and isEnabled
 * whether this is the current user. The class implements Serializable with a fixed
 * serialVersionUID of 1, so the field names and types are the form that stored records take.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.model.live.RoomStatus;
import java.io.Serializable;

/**
 * The stored record of an account on this device (UserAccountStore), under the names of a room: the user
 * id (roomId), user name (title), encrypted id (name), nickname (owner), head picture (ownerAvatar), the
 * database names and versions (cover, password, welcome, capacity, level, onlineCount), family number and
 * name (tag, url), the user's room (status), the login state (maxCount) and the flags (enabled: current user,
 * visible: the password is MD5).
 */
public class Room implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The user id is an int and reads as 0 until setRoomId runs.
	 */
	private int roomId;
	private String title;
	private String name;
	private String owner;
	private String ownerAvatar;
	/**
	 * The password is kept as given. isVisible tells whether this text is in MD5 form, so read
	 * that flag before comparing or sending it.
	 */
	private String password;
	private String cover;
	private String description;
	private String welcome;
	private int capacity;
	private int level;
	private int onlineCount;
	private int maxCount;
	private String notice;
	private String tag;
	private String url;
	/**
	 * When status is non-null, serializing this record also serializes the RoomStatus, which fails
	 * with NotSerializableException unless that type is Serializable.
	 */
	private RoomStatus status;
	/**
	 * The enabled flag marks the current user. Nothing in this class keeps the flag on only one
	 * record, so whoever writes the records must clear it on the others.
	 */
	private boolean enabled;
	private boolean visible;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public int getCapacity() {
		return capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public RoomStatus getStatus() {
		return status;
	}

	public void setStatus(RoomStatus status) {
		this.status = status;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
