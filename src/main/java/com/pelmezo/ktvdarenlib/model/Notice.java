/*
 * Holds one member of a family ranking, with generically named fields mapped as the class comment
 * gives them. The list code fills it through the setters. Code and quantity can be set but not
 * read back here.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A member of a family ranking (FamilyUserListHandler): the user's encrypted id (remark), name (title),
 * song (subtitle), head picture (icon), flowers (status), code and quantity.
 */
public class Notice implements Serializable {

	/**
	 * Fixed at 1 so that serialized members stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String code;
	private String title;
	private String subtitle;
	private ImageSource icon;
	/**
	 * Holds the member's flower count, not a state code.
	 */
	private int status;
	/**
	 * Holds the member's encrypted user id as text.
	 */
	private String remark;
	/**
	 * A plain count that stays 0 until set.
	 */
	private int quantity;

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ImageSource getIcon() {
		return icon;
	}

	public void setIcon(ImageSource icon) {
		this.icon = icon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

}
