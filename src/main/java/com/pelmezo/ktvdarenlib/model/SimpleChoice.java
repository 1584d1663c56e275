/*
 * All values are set once by the constructor and are only read afterwards, through the Choice
 * getters and getExtra.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.Serializable;

/**
 * A share content built in place: picture URL (icon), target URL (value), title (label), text (hint),
 * the share kind (order), an extra text and a picture (payload, not serialized).
 */
public class SimpleChoice implements Choice, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The payload is transient, so serializing a choice drops the picture, and a deserialized copy
	 * returns null from getPayload while the strings and order survive.
	 */
	private transient Object payload;

	/**
	 * Arguments are stored as given with no checks, so a null string passes straight through to
	 * its getter.
	 */
	public SimpleChoice(String icon, String value, String label, String hint, int order, String extra, Object payload) {
		this.icon = icon;
		this.value = value;
		this.label = label;
		this.hint = hint;
		this.order = order;
		this.extra = extra;
		this.payload = payload;
	}

	@Override
	public Object getPayload() {
		return payload;
	}

	private String icon;
	private String value;
	private String label;
	private String hint;
	private int order;
	private String extra;

	@Override
	public String getIcon() {
		return icon;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getHint() {
		return hint;
	}

	@Override
	public int getOrder() {
		return order;
	}

	public String getExtra() {
		return extra;
	}

}
