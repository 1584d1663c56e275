/*
 * Holds a fixed row's icon resource, name and section letter, all set once in the constructor, and
 * returns that letter from the getInitial override.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A fixed entry row of a friend list (group chat, new friends...): an icon, a name and the
 * letter shown above it when hasLetter is set.
 */
public class BaseNotice extends NamedBase {

	/**
	 * Decides only whether the letter is drawn; getInitial returns the letter whether or not this
	 * is set.
	 */
	private final boolean showLetter;

	public BaseNotice(int iconResId, String name, String letter, boolean hasLetter) {
		this.iconResId = iconResId;
		this.name = name;
		this.letter = letter;
		this.showLetter = hasLetter;
	}

	private int iconResId;
	private String name;
	private String letter;

	public int getIconResId() {
		return iconResId;
	}

	public String getName() {
		return name;
	}

	public String getLetter() {
		return letter;
	}

	public boolean hasLetter() {
		return showLetter;
	}

	@Override
	public String getInitial() {
		return letter;
	}

}
