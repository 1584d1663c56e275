/*
 * Mutable channel record of id, name, avatar URL, level, description, count and an ImageSource.
 * Each accessor reads or writes one field with no checks, so the strings and the ImageSource stay
 * null until set.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class ChannelInfo {
	
	private int id;
	private String name;
	private String avatarUrl;
	private int level;
	private String desc;
	private int count;
	private ImageSource user;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	/**
	 * The parameter name differs, but the value is stored as avatarUrl and returned by
	 * getAvatarUrl.
	 */
	public void setAvatarUrl(String coverUrl) {
		this.avatarUrl = coverUrl;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count){
		this.count = count;
	}
	public ImageSource getUser() {
		return user;
	}
	public void setUser(ImageSource user) {
		this.user = user;
	}
	
}
