/*
 * Groups large, small and thumbnail ImageSource objects with an int kind. Each slot is set and
 * read on its own and may be null, and nothing derives one size from another.
 */
package com.pelmezo.ktvdarenlib.model;

import com.pelmezo.ktvdarenlib.image.ImageSource;

public class PhotoSet {
	private int kind;
	private ImageSource largePhoto;
	private ImageSource smallPhoto;
	private ImageSource thumbPhoto;
	
	public PhotoSet() {
	}
	
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public ImageSource getLargePhoto() {
		return largePhoto;
	}
	public void setLargePhoto(ImageSource largePhoto) {
		this.largePhoto = largePhoto;
	}
	public ImageSource getSmallPhoto() {
		return smallPhoto;
	}
	public void setSmallPhoto(ImageSource smallPhoto) {
		this.smallPhoto = smallPhoto;
	}
	public ImageSource getThumbPhoto() {
		return thumbPhoto;
	}
	public void setThumbPhoto(ImageSource thumbPhoto) {
		this.thumbPhoto = thumbPhoto;
	}
}
