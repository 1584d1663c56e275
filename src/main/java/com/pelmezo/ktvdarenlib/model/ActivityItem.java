/*
 * Holds one activity entry: its type, the acting user, a title, a summary, a comment count and an
 * avatar image, each set through a plain setter. getAvatar completes an avatar whose hasFolder()
 * is false with that user's photo folder the first time it is read.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class ActivityItem {
	private int activityType; 
	private int userId;
	private String title;
	private String summary;
	private int commentCount;
	private ImageSource avatar;
	
	public ActivityItem() {
	}
	
	public void setActivityType( int t ) {
		this.activityType = t;
	}
	public void setUserId( int userId ) {
		this.userId = userId;
	}
	public void setTitle( String title ) {
		this.title = title;
	}
	public void setSummary( String summary ) {
		this.summary = summary;
	}
	public void setCommentCount( int count ) {
		this.commentCount = count;
	}
	
	public int getActivityType() {
		return activityType;
	}
	public int getUserId() {
		return userId;
	}
	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public int getCommentCount() {
		return commentCount;
	}
	
	/**
	 * Returns null when no avatar was set. On the first read, an avatar without a folder is
	 * replaced by one under the userId folder, and that result is kept. Set userId before reading,
	 * because a later userId change won't move an avatar that is already resolved.
	 */
	public ImageSource getAvatar() {
		if (avatar == null) {
			return null;
		}
		// Unresolved avatars are looked up in the user's photo folder.
		if (!avatar.hasFolder()) {
			avatar = ImageSource.create("http://www.songshare.example/userdata/" + userId + "/photo", avatar.getFileName());
		}
		return avatar;
	}
	
	public void setAvatar( ImageSource avatar ) {
		this.avatar = avatar;
	}
}
