/*
 * Holds up to three pictures of a song in different sizes. getImage and getImageSource both fall
 * back to the primary one. Each picture is set on its own, so any of them can be null.
 */
package com.pelmezo.ktvdarenlib.model;


import com.pelmezo.ktvdarenlib.image.ImageSource;
import java.io.Serializable;

/**
 * The pictures of a song (cover, theme pictures) in three sizes; the favourites database keeps the
 * primary one for each collected song.
 */
public class ImageSet implements Serializable {

	/**
	 * Fixed at 1 so that serialized sets stay readable while the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private ImageSource primaryImage;
	private ImageSource secondaryImage;
	private ImageSource tertiaryImage;

	public ImageSource getPrimaryImage() {
		return primaryImage;
	}

	public void setPrimaryImage(ImageSource primaryImage) {
		this.primaryImage = primaryImage;
	}

	public ImageSource getSecondaryImage() {
		return secondaryImage;
	}

	public void setSecondaryImage(ImageSource secondaryImage) {
		this.secondaryImage = secondaryImage;
	}

	public ImageSource getTertiaryImage() {
		return tertiaryImage;
	}

	public void setTertiaryImage(ImageSource tertiaryImage) {
		this.tertiaryImage = tertiaryImage;
	}

	/**
	 * A second name for getPrimaryImage, as is getImageSource. Callers asking for "the" image
	 * always get the primary size, even when it is null and the others are set.
	 */
	public ImageSource getImage() {
		return primaryImage;
	}

	public ImageSource getImageSource() {
		return primaryImage;
	}

}
