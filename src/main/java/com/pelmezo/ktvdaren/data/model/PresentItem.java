/*
 * Mutable bean with no logic: each field has a getter and setter, ints stay 0 and strings null
 * until set.
 */
package com.pelmezo.ktvdaren.data.model;

/**
 * A present the watch offers for giving in the room: its id, name, price and the message sent with
 * it. The phone sends the list as a JSON array of these fields.
 */
public class PresentItem {
	private int id;
	private String name;
	private int price;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
