/*
 * Serializable comment record with an id, the author's id and name, a like count, a creation time
 * kept as an unparsed string and an avatar URL string.
 */
package com.pelmezo.ktvdarenlib.model;

import java.io.Serializable;

/**
 * All fields are ints or Strings, so default Java serialization writes every one of them as it is.
 */
public class CommentItem implements Serializable {
	private int commentId;
	private int userId;
	private String userName;
	private int likeCount;
	private String createTime;
	private String avatarUrl;
	
	public CommentItem() {
		
	}
	
	public int getCommentId() {
		return commentId;
	}
	public void setCommentId( int id ) {
		this.commentId = id;
	}
	
	public void setUserName( String userName ) {
		this.userName = userName;
	}
	public int getUserId() {
		return userId;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return this.userName;
	}
	
	public void setAvatarUrl( String avatar ) {
		this.avatarUrl = avatar;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	/**
	 * The string is stored as given; nothing here parses or checks its format.
	 */
	public void setCreateTime( String date ) {
		this.createTime = date;
	}
	
	public String getAvatarUrl() {
		return this.avatarUrl;
	}
}
