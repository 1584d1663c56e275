/*
 * Bundles the images and offsets of one card style, so a caller can keep several styles and pass
 * one to the encoder; every field is final and set only by the constructor. Values are stored
 * without checks, so a null image or an offset outside the card goes straight to the encoder.
 */
package com.pelmezo.qrcode.config;

import android.graphics.Bitmap;

/**
 * One look of the QR card: the arguments that {@link com.pelmezo.qrcode.encode.QrCodeEncoder#encode}
 * takes after the content, in its order.
 */
public class QrCodeStyle {
	private final Bitmap background;
	private final Bitmap foreground;
	private final Bitmap logo;
	private final int offsetX;
	private final int offsetY;

	/**
	 * @param background square image under the code, stretched to the whole card
	 * @param foreground square image whose pixels colour the modules
	 * @param logo drawn small in the middle; may be null
	 * @param offsetX left of the module area, used only when both images are given
	 * @param offsetY top of the module area, likewise
	 */
	public QrCodeStyle(Bitmap background, Bitmap foreground, Bitmap logo, int offsetX, int offsetY) {
		// The bitmaps are kept by reference, not copied, so changing or recycling one elsewhere
		// affects this style.
		this.background = background;
		this.foreground = foreground;
		this.logo = logo;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/** the background image, which the encoder stretches to the card's full size */
	public Bitmap getBackground() {
		return background;
	}

	/** the foreground image, which gives each module its colour */
	public Bitmap getForeground() {
		return foreground;
	}

	/** the logo image (the encoder's third image argument) */
	public Bitmap getLogo() {
		return logo;
	}

	/** the x offset of the module area (the encoder's offsetX) */
	public int getOffsetX() {
		return offsetX;
	}

	/** the y offset of the module area (the encoder's offsetY) */
	public int getOffsetY() {
		return offsetY;
	}
}
