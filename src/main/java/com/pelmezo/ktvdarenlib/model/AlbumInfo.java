/*
 * Mutable pair of cover and caption strings with plain accessors. Both start null and nothing
 * validates them.
 */
package com.pelmezo.ktvdarenlib.model;

public class AlbumInfo {
	private String cover;
	private String caption;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
}
