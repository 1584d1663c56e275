/*
 * Badge record with an id, a name, a photo URL string, an inAll flag, a level and points. It has
 * setters, getters and a toString for debugging.
 */
package com.pelmezo.ktvdarenlib.model;

public class BadgeInfo {
	private int badgeId;
	private String badgeName;
	private String badgePhotoUrl;
	private boolean inAll;
	private int level;
	private int points;
	
	public int getBadgeId() {
		return badgeId;
	}
	
	public String getBadgeName() {
		return badgeName;
	}
	
	public String getBadgePhotoUrl() {
        return badgePhotoUrl;
    }
	
	public void setBadgeId( int badgeId ) {
		this.badgeId = badgeId;
	}
	
	public void setBadgeName( String badgeName ) {
		this.badgeName = badgeName;
	}
	
	public void setBadgePhotoUrl( String badgePhotoUrl ) {
        this.badgePhotoUrl = badgePhotoUrl;
    }
	
	public void setInAll( boolean inAll ) {
		this.inAll = inAll;
	}
	
	public boolean isInAll() {
		return inAll;
	}
	
	/**
	 * Prints only id, name, photo URL and inAll under fixed labels. Level and points are left out,
	 * so two badges that differ only in those print the same.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append("mBadgeID = ").append(badgeId);
		sb.append(",mBadgeName = ").append(badgeName);
		sb.append(",mBadgePhotoUrl = ").append(badgePhotoUrl);
		sb.append(", isMyInAll = ").append(inAll);
		sb.append("]");
		return sb.toString();
	}
	
	public int getLevel() {
		return level;
	}
	
	public void setLevel( int level ) {
		this.level = level;
	}
	
	public int getPoints() {
		return points;
	}
	public void setPoints(int points ) {
		this.points = points;
	}
	
}
