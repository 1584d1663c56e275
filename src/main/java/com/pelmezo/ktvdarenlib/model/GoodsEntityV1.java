/*
 * Holds one gift as read from the gift API's JSON, with a getter and setter for each field. There
 * is only a default constructor, so each field is null or 0 until set.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A gift of the gift API (JSON): id, name, price in K coins, description, popularity, the small and large
 * pictures and the default greeting (wuyu) sent with it.
 */
public class GoodsEntityV1 implements IUnconfusable {

	private int id;
	private String name;
	/**
	 * The price in K coins, as a whole number.
	 */
	private int price;
	private String desc;
	/**
	 * The gift's popularity score.
	 */
	private int hot;
	private String smallImgUrl;
	private String bigImgUrl;
	/**
	 * The default greeting sent with the gift, under its field name wuyu.
	 */
	private String wuyu;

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

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getSmallImgUrl() {
		return smallImgUrl;
	}

	public void setSmallImgUrl(String smallImgUrl) {
		this.smallImgUrl = smallImgUrl;
	}

	public String getBigImgUrl() {
		return bigImgUrl;
	}

	public void setBigImgUrl(String bigImgUrl) {
		this.bigImgUrl = bigImgUrl;
	}

	public String getWuyu() {
		return wuyu;
	}

	public void setWuyu(String wuyu) {
		this.wuyu = wuyu;
	}

}
