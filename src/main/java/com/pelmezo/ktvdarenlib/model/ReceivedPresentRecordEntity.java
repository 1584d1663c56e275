/*
 * Records one gift a user received: the gift id, name and count, the giver's id, nick and head
 * picture, the date and the giver's message.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class ReceivedPresentRecordEntity implements IUnconfusable {

	private int giftid;
	private String giftname;
	private int gifttotal;
	private int giveuserid;
	private String giveusernick;
	/**
	 * Only the parsed ImageSource is kept; no raw string is stored for the giver's head picture.
	 */
	private ImageSource giveheader;
	private String givedate;
	private String hesay;
	
	public int getGiftid() {
		return giftid;
	}
	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}
	public String getGiftname() {
		return giftname;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
	public int getGifttotal() {
		return gifttotal;
	}
	public void setGifttotal(int gifttotal) {
		this.gifttotal = gifttotal;
	}
	public int getGiveuserid() {
		return giveuserid;
	}
	public void setGiveuserid(int giveuserid) {
		this.giveuserid = giveuserid;
	}
	public String getGiveusernick() {
		return giveusernick;
	}
	public void setGiveusernick(String giveusernick) {
		this.giveusernick = giveusernick;
	}
	public ImageSource getGiveheader() {
		return giveheader;
	}
	/**
	 * Takes the raw string and parses it at once, so the setter accepts text while the getter
	 * returns an ImageSource. The original string is not kept.
	 */
	public void setGiveheader(String giveHeader) {
		this.giveheader = ImageSource.parse(giveHeader);
	}
	public String getGivedate() {
		return givedate;
	}
	public void setGivedate(String givedate) {
		this.givedate = givedate;
	}
	public String getHesay() {
		return hesay;
	}
	public void setHesay(String hesay) {
		this.hesay = hesay;
	}
	
}
