/*
 * Holds one singer's record as plain mutable fields. There is no constructor beyond the default,
 * so every string starts as null and every int as 0 until its setter runs. Callers fill it field
 * by field and read back the id, name, index letter, song count and head picture path through the
 * getters.
 */
package com.pelmezo.ktvdarenlib.model;


import java.io.Serializable;

/**
 * A singer as the singer database keeps it (SingerInfo): the singer id (kind), name, the full and short
 * pinyin of the name (phone, email), the index letter (website), the number of songs (count), the head
 * picture's path (address), the theme picture's path (note), the type (code) and the type id (level).
 */
public class ContactInfo implements Serializable {

	/**
	 * Fixed at 1 so that serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the singer id, as the class comment maps it.
	 */
	private int kind;
	private String name;
	private String phone;
	private String email;
	private String website;
	/**
	 * The singer's song count. It reads 0 when setCount was never called.
	 */
	private int count;
	private String address;
	private String note;
	private String code;
	private int level;

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
