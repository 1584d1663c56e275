/*
 * Friend suggestion keyed by userId: equality, hash and ordering all use only that id. Two
 * suggestions for the same user therefore count as one in sets and sort next to each other.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public final class RecommendFriend implements Comparable{
	
	private int userId; // 用户ID
	private String userNick; // 用户昵称
	private ImageSource headPic;
	private String remark;
	private int friendType;
	
	public RecommendFriend(){
		
	}
	
	@Override
	public int compareTo(Object another) {
		return compareByUserId((RecommendFriend)another);
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	public ImageSource getHeadPic() {
		return headPic;
	}
	public void setHeadPic(ImageSource headPic) {
		this.headPic = headPic;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getRemark() {
		return remark;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("RecmdFriendEntity:{");
		sb.append("[userID = " + this.userId + "], ");
		sb.append("[userNick = " 	+ this.userNick + "], ");
		// headPic is dereferenced here, so toString needs it to be set.
		sb.append("[headPicPath = " + this.headPic.getFileName() + "], ");
		sb.append("[friendType = " + this.friendType + "]}");
		return sb.toString();
	}
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof RecommendFriend){
			return ((RecommendFriend)obj).userId == this.userId;
		}
		return false;
	}
	@Override
	public int hashCode(){
		return userId + 17*31;
	}
	public int compareByUserId(RecommendFriend another){
		// Orders by ascending id: ids 3 and 8 give -5, which places 3 first.
		return userId - another.userId;
	}
	
}
