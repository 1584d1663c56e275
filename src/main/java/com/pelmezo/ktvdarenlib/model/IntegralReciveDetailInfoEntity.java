/*
 * Holds one received-record entry: receiver, giver, gift, count, time, kind and a short
 * description, plus an avatar as ImageSource. The hesay, addtime and UserNick getters return ""
 * instead of null, so display code need not check them. The int fields default to 0. The avatar is
 * stored only in parsed form; setUserHead is the string entry point.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class IntegralReciveDetailInfoEntity implements IUnconfusable{
	private int ggrid;		// 赠送记录表主键ID
	private int recuserid;	// 礼物的接受方用户id
	private int giftid;			// 礼物id
	private int giveuserid;		// 礼物的赠送方ID或者其他用户id
	private int giftcount; 		//礼物的数量
	private String addtime;  	//记录的生成时间
	private int gifttype;		// 签到方式和其他方式
	private String hesay;		// 财富值积分的简要描述
	private ImageSource headPath;
	private String UserNick;
	
	/**
	 * Null is turned into "" here, as in getAddtime and getUserNick. getHeadPath, by contrast,
	 * returns null when nothing has been set.
	 */
	public String getHesay() {
		return hesay==null?"":hesay;
	}
	public void setHesay(String hesay) {
		this.hesay = hesay;
	}
	public String getAddtime() {
		return addtime==null?"":addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getUserNick() {
		return UserNick==null?"":UserNick;
	}
	public void setUserNick(String userNick) {
		UserNick = userNick;
	}
	public int getGgrid() {
		return ggrid;
	}
	public int getRecuserid() {
		return recuserid;
	}
	public int getGiftid() {
		return giftid;
	}
	public int getGiveuserid() {
		return giveuserid;
	}
	public int getGiftcount() {
		return giftcount;
	}
	public int getGifttype() {
		return gifttype;
	}
	public ImageSource getHeadPath() {
		return headPath;
	}
	public void setGgrid(int ggrid) {
		this.ggrid = ggrid;
	}
	public void setRecuserid(int recuserid) {
		this.recuserid = recuserid;
	}
	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}
	public void setGiveuserid(int giveuserid) {
		this.giveuserid = giveuserid;
	}
	public void setGiftcount(int giftcount) {
		this.giftcount = giftcount;
	}
	public void setGifttype(int gifttype) {
		this.gifttype = gifttype;
	}
	public void setHeadPath(ImageSource headPath) {
		this.headPath = headPath;
	}
	/**
	 * Takes a URL string and stores it as headPath through ImageSource.parse.
	 */
	public void setUserHead(String HeadURL) {
		setHeadPath(ImageSource.parse(HeadURL));
	}

}
