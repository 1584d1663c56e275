/*
 * An ImageView loads an image by url through Volley's ImageLoader. For every accepted bitmap it
 * keeps a sharp copy plus a small scaled copy, and onDraw stretches the small copy over the sharp
 * one. Only the response for the current source is applied. The request and both bitmaps are
 * replaced together in setBitmap, which also tells the BitmapCallback. Callers set the decode
 * sizes before loading, then change the blur with setImageAlpha.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

/**
 * Theme image behind a scrolling page. It shows the sharp image and draws a blurred copy of it on
 * top; the image alpha (0 to 1) is the opacity of that blurred copy, so 0 shows the image clear
 * and 1 fully blurred. The blurred copy is also handed to a BitmapCallback, for views that show it
 * elsewhere.
 */
public class VagueImageView extends ImageView {

	/** Receives the blurred copy of each loaded image, and hears when it is dropped. */
	public interface BitmapCallback {
		void onBitmapReady(Bitmap bitmap);

		void onBitmapCleared();
	}

	/** The blurred copy is this many times smaller than the image; scaling it up blurs it. */
	private static final int BLUR_SCALE = 8;

	/**
	 * The bitmap last passed to setBitmap. It is compared by reference to skip repeated calls.
	 */
	private Bitmap sharpBitmap;
	private Bitmap blurBitmap;
	private float imageAlpha = 0f;
	private int decodedImgWidth = 0;
	private int decodedImgHeight = 0;
	private ImageSource source;
	/**
	 * The pending load, which is cancelled before every new load and on recycle.
	 */
	private ImageLoader.ImageContainer request;
	private BitmapCallback blurListener;
	/**
	 * Bitmap filtering smooths the enlarged copy, so it looks blurred rather than blocky.
	 */
	private final Paint blurPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect drawRect = new Rect();

	public VagueImageView(Context context) {
		super(context);
	}

	public VagueImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VagueImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnBlurCacheListener(BitmapCallback listener) {
		blurListener = listener;
	}

	/** Blur opacity, clamped to 0..1. */
	public void setImageAlpha(float alpha) {
		float a = Math.max(0f, Math.min(alpha, 1f));
		// Only a real change redraws. Example: 1.5 becomes 1, and a second call with 1 does
		// nothing.
		if (a != imageAlpha) {
			imageAlpha = a;
			invalidate();
		}
	}

	/** Width the image is decoded at; 0 uses the view's own width. */
	public void setDecodedImgWidth(int width) {
		decodedImgWidth = width;
	}

	/** Height the image is decoded at; 0 uses the view's own height. */
	public void setDecodedImgHeight(int height) {
		decodedImgHeight = height;
	}

	/** Shows the image of the source; null clears the view. */
	public void setImgaeBitmapByUrl(ImageSource imageSource) {
		source = imageSource;
		load();
	}

	/** (Re)loads the current source, from the caches when they hold it. */
	public void load() {
		cancelRequest();
		// A missing or empty url clears the view and the blurred copy, and tells the listener if a
		// copy existed.
		if (source == null || source.getFullUrl() == null || source.getFullUrl().length() == 0) {
			setBitmap(null);
			return;
		}
		// A new ThemeImageListener captures the source at this moment, so a late reply for an
		// older source is ignored.
		request = NetworkManager.getInstance().getImageLoader().get(source.getFullUrl(),
				new ThemeImageListener(source), decodedImgWidth, decodedImgHeight, true, 0);
	}

	/** Drops the request and both bitmaps, e.g. when the screen is stopped. */
	public void recycle() {
		cancelRequest();
		setBitmap(null);
	}

	private void cancelRequest() {
		if (request != null) {
			request.cancelRequest();
			request = null;
		}
	}

	final void setBitmap(Bitmap bitmap) {
		// Receiving the same bitmap twice neither rescales it nor calls the listener again.
		if (bitmap == sharpBitmap) {
			return;
		}
		sharpBitmap = bitmap;
		Bitmap oldBlur = blurBitmap;
		blurBitmap = null;
		// Recycled or zero-size bitmaps get no copy. Each side is at least 1, so a 5 by 5 image
		// gives a 1 by 1 copy instead of 0 by 0.
		if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
			blurBitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / BLUR_SCALE),
					Math.max(1, bitmap.getHeight() / BLUR_SCALE), true);
		}
		setImageBitmap(bitmap);
		// onBitmapReady fires for every new copy. onBitmapCleared fires only when a copy existed
		// before and none exists now, so clearing twice reports once.
		if (blurListener != null) {
			if (blurBitmap != null) {
				blurListener.onBitmapReady(blurBitmap);
			} else if (oldBlur != null) {
				blurListener.onBitmapCleared();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// At alpha 0 nothing extra is drawn.
		if (blurBitmap != null && imageAlpha > 0f && getDrawable() != null) {
			// The blurred copy covers exactly the area the sharp image is drawn in.
			getDrawable().copyBounds(drawRect);
			int save = canvas.save();
			// The same padding offset and image matrix that ImageView applies to its drawable keep
			// the copy aligned, whatever the scale type.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			if (getImageMatrix() != null) {
				canvas.concat(getImageMatrix());
			}
			// Example: alpha 0.5 gives Math.round(127.5) = 128.
			blurPaint.setAlpha(Math.round(imageAlpha * 255));
			canvas.drawBitmap(blurBitmap, null, drawRect, blurPaint);
			canvas.restoreToCount(save);
		}
	}

	/** Applies a loaded bitmap while its source is still the one shown. */
	class ThemeImageListener implements ImageLoader.ImageListener {

		final ImageSource requested;

		ThemeImageListener(ImageSource requested) {
			this.requested = requested;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// The source is compared by reference, so even a new source with the same url drops
			// this reply. A null bitmap, such as Volley's immediate callback when nothing is
			// cached, is skipped.
			if (requested == source && response.getBitmap() != null) {
				setBitmap(response.getBitmap());
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
}
