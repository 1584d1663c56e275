/*
 * Holds one gift type owned by a user: owner ID, gift ID and name, the total count and the usable
 * count, plus an avatar ImageSource. fastjson maps the keys userid, count and usablecount onto
 * UserId, giftTotal and giftEnableTotal. IDs are strings. getUgid and getUserId return "" for
 * null, while getGiftid and getGiftname can return null.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

/**
 * 某个用户下对应的礼物的接受列表的实体类
 *
 */
public class IntegralReciveGiftInfoEntity implements IUnconfusable {
	private String ugid;			// ID
	@com.alibaba.fastjson.annotation.JSONField(name = "userid")
	private String UserId;			// 礼物接受人的用户ID
	private String giftid;				// 礼物ID
	@com.alibaba.fastjson.annotation.JSONField(name = "count")
	private int giftTotal;				// 礼物的可以被获取的总数
	@com.alibaba.fastjson.annotation.JSONField(name = "usablecount")
	private int giftEnableTotal;			// 礼物的可以被使用的总数
	private String giftname;			// 礼物的名称
	private ImageSource HeadPicPath;	//用户头像的路径

	public ImageSource getUserHeadPath() {
		// Returns null until setUserHeadPath or setSectionimg stores a value.
		return HeadPicPath==null?null:HeadPicPath;
	}

	public void setUserHeadPath(ImageSource headPicPath) {
		HeadPicPath = headPicPath;
	}

	/**
	 * Parses the image string into the avatar ImageSource; no string form is kept.
	 */
	public void setSectionimg(String image){
		setUserHeadPath(ImageSource.parse(image));
	}

	public String getUgid() {
		return ugid==null?"":ugid;
	}
	public void setUgid(String ugid) {
		this.ugid = ugid;
	}
	public String getUserId() {
		return UserId==null?"":UserId;
	}
	public void setUserId(String userId) {
		UserId = userId;
	}
	public String getGiftid() {
		return giftid;
	}
	public void setGiftid(String giftid) {
		this.giftid = giftid;
	}
	public int getGiftTotal() {
		return giftTotal;
	}
	public void setGiftTotal(int giftTotal) {
		this.giftTotal = giftTotal;
	}
	public int getGiftEnableTotal() {
		return giftEnableTotal;
	}
	public void setGiftEnableTotal(int giftEnableTotal) {
		this.giftEnableTotal = giftEnableTotal;
	}
	public String getGiftname() {
		return giftname;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
}
