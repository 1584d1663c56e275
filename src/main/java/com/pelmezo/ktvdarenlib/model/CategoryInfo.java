/*
 * A serializable bean whose fields are filled one by one through setters and read back through
 * getters and two alias getters.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * An entry of a recommendation list that shows a user (a singer): the user number (sequence), name
 * (label), head picture (icon) and data type (flag).
 */
public class CategoryInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sequence;
	private String label;
	private ImageSource icon;
	private int flag;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ImageSource getIcon() {
		return icon;
	}

	public void setIcon(ImageSource icon) {
		this.icon = icon;
	}

	/**
	 * flag is stored, but no getter in this class reads it back.
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Aliases: getUserId returns the same sequence as getSequence, and getUserName the same label
	 * as getLabel, so one setter changes both views.
	 */
	public int getUserId() {
		return sequence;
	}

	public String getUserName() {
		return label;
	}

}
