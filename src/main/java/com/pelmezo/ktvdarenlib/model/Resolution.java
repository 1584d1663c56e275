/*
 * Width and height in pixels of a badge picture as read from JSON; both are zero until their
 * setters run.
 */
package com.pelmezo.ktvdarenlib.model;

/**
 * A picture size in pixels (JSON reply of the badge service).
 */
public class Resolution implements IUnconfusable {

	private int width;
	private int height;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
