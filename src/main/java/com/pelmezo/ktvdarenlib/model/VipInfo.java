/*
 * Mutable VIP record of token, level, points, expiry and badge, all plain fields with no
 * validation. The expiry is kept as a string, so any date comparison has to parse it first.
 */
package com.pelmezo.ktvdarenlib.model;

public class VipInfo {
	
	private String token;
	private int level;
	private int points;
	private String expireDate;
	private String badge;
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}
	public String getExpireDate() {
		return expireDate;
	}
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
	public void setBadge(String badge) {
		this.badge = badge;
	}
	public String getBadge(){
		return badge;
	}
	
	
}
