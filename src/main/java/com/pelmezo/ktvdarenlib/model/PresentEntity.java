/*
 * Describes one gift with an id, count, name, two image links, a description and a message text.
 * Besides plain accessors, it offers getFreeGood, which builds a gift locally instead of from
 * JSON.
 */
package com.pelmezo.ktvdarenlib.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * JSON-mapped gift; img and bigimg keys are mapped onto the clearer field names by JSONField.
 */
public class PresentEntity implements IUnconfusable {

	private int giftid;
	private int gifttotal;
	private String giftname;
	@JSONField(name = "img")
	private String smallImgUrl;
	@JSONField(name = "bigimg")
	private String bigImgUrl;
	private String desc;
	private String wuyu;
	
	public int getGiftid() {
		return giftid;
	}
	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}
	public int getGifttotal() {
		return gifttotal;
	}
	public void setGifttotal(int gifttotal) {
		this.gifttotal = gifttotal;
	}
	public String getGiftname() {
		return giftname;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
	public String getSmallImgUrl() {
		return smallImgUrl;
	}
	public String getBigImgUrl() {
		return bigImgUrl;
	}
	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getWuyu() {
		return wuyu;
	}
	public void setWuyu(String wuyu) {
		this.wuyu = wuyu;
	}
	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}
	
	/**
	 * Only id 1000001 is known. It returns a new flower gift whose wuyu copies its description and
	 * whose count is the given total; for example, getFreeGood(1000001, 3) yields gifttotal 3. Any
	 * other id throws IllegalArgumentException naming that id.
	 */
	public static PresentEntity getFreeGood(int giftId, int total){
		switch (giftId) {
		case 1000001:			// 鲜花
			PresentEntity flower = new PresentEntity();
			flower.setGiftid(1000001);
			flower.setDesc("在这美好的日子，把祝愿，随着鲜花带给远方的你");
			flower.setWuyu(flower.getDesc());
			flower.setGiftname("鲜花");
			flower.setGifttotal(total);
			return flower;
		default:
			throw new IllegalArgumentException("无此免费礼物:" + giftId);
		}	
	}
	
}
