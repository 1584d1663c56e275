/*
 * Draws an image masked by an optional bitmap resource and cuts a circular notch into its right
 * edge. onMeasure forces the view to be square. onDraw renders into an off-screen layer, keeps
 * only the pixels where the mask is opaque, then clears a circle centred on the middle of the
 * right edge before compositing the layer back. Without a drawable or a mask the image is drawn
 * unchanged.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;

public class AlbumImageView extends BaseImageView {

	private String logTag = "AlbumImageViewLOG";
	private Bitmap maskBitmap;
	private int cornerRadius;
	/**
	 * These are static, so one Paint and one Rect are shared and reset by every instance on each
	 * draw.
	 */
	static Paint maskPaint;
	static Rect dstRect;
	public AlbumImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AlbumImageView, defStyle, 0);
		int resId = a.getResourceId(0, 0);
		if (resId != 0) {
			// The mask resource must be a BitmapDrawable, otherwise this cast throws.
			maskBitmap = ((BitmapDrawable) getResources().getDrawable(resId))
					.getBitmap();
		}
		// The default value of 5 is taken as raw pixels, not dp.
		cornerRadius = (int) a.getDimension(1, 5);

		// Recycles all existing TypeArray objects that were cached by this
		// class.
		a.recycle();
	}
	
	public AlbumImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Drawing is enabled only on this path; the three-argument constructor leaves the flag
		// unchanged.
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is set to the measured width, so the view is always square.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// The off-screen layer is needed so that DST_IN and DST_OUT act only on this view's
		// pixels, not on whatever lies beneath it.
		int sc = canvas.saveLayer(0, 0, w, h, null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG);

		super.onDraw(canvas);
		Drawable drawable = getDrawable();
		if (drawable != null && maskBitmap != null) {
			if (maskPaint == null) {
				maskPaint = new Paint();
				maskPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				// DST_IN keeps the image only where the mask has alpha, stretched to the full
				// view.
				maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			}

			if (dstRect == null) {
				dstRect = new Rect();
			}
			dstRect.left = 0;
			dstRect.top = 0;
			dstRect.right = w;
			dstRect.bottom = h;
			canvas.drawBitmap(maskBitmap, null, dstRect, maskPaint);
			
			Paint clearCornerPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			clearCornerPaint.setColor(Color.WHITE);
			clearCornerPaint.setAntiAlias(true);
			clearCornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
			// The centre sits on the right edge at half the height, so only half of the circle
			// falls inside the view. For example, with a radius of 5 a semicircle 10 pixels tall
			// and 5 pixels deep is removed.
			canvas.drawCircle(w, (float) (h / 2.0), cornerRadius, clearCornerPaint);
			
		}

		// Restoring composites the masked layer onto the canvas.
		canvas.restoreToCount(sc);
	}
}
