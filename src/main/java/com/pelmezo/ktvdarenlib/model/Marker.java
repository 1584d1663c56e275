/*
 * Holds one album picture's path and its place in the album. Only the path can be read back.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A picture of a user's album (UserPictureHandler): its path (label) and place (position).
 */
public class Marker {

	private String label;
	private int position;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
