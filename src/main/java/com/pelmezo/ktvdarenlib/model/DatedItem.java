/*
 * Holds one message of the message centre as a mutable, serializable bean. The fields are filled
 * one by one through the setters and read back through the getters. Several fields carry data
 * other than what their names say, as the class comment maps it, so read them by that mapping and
 * not by the names.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * A system or personal message of the message centre (PersonalInfoXmlHandler): its title, subtitle,
 * text (author), sender (source), time text (summary), time stamp, icon, kind (sortIndex), flag and level.
 */
public class DatedItem implements Serializable {

	/**
	 * Fixed at 1 so that serialized messages stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String subtitle;
	private String author;
	/**
	 * The sender of the message.
	 */
	private String source;
	/**
	 * The time as display text. The stamp form is kept separately in timestamp.
	 */
	private String summary;
	private String timestamp;
	private ImageSource icon;
	/**
	 * Holds the message kind, not a sort position.
	 */
	private int sortIndex;
	private int flag;
	/**
	 * Like flag, it is a plain int with no checked range; it stays 0 unless set.
	 */
	private int level;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public ImageSource getIcon() {
		return icon;
	}

	public void setIcon(ImageSource icon) {
		this.icon = icon;
	}

	public int getSortIndex() {
		return sortIndex;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

}
