/*
 * An ImageView that draws a horizontal progress bar from three bitmaps: a left cap, a repeated
 * middle pattern and a right cap. An optional second set of three bitmaps draws a secondary bar
 * first, underneath the primary one. The constructor decodes the bitmaps from styleable resources,
 * and onSizeChanged records the track width available between the paddings. The progress setters
 * clamp to max and request a redraw from any thread. onDraw converts each value to a pixel width
 * as value / max × trackWidth and builds the bar from caps and tiles.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class SimpleProgressIndicator extends ImageView {

	/* progress，secondary progress */
	private int progress = 0;
	private int secondaryProgress = 0;
	
	/* max */
	private static int defaultMax = 100;
	/**
	 * setMax replaces this value without re-clamping or redrawing; only later setter calls are
	 * clamped to it.
	 */
	private int max = defaultMax;
	
	/* draw boundary*/
	private Rect bounds;
	
	/* track length */
	private int trackWidth;
	
	/* paint, draw styles */
	private Paint paint;
	
	/* whether the secondary progress drawables are defined */
	private boolean hasSecondary = false;
	
	/* three shapes */
	private int secondaryLeftWidth = 0;
	private int secondaryRightWidth = 0;
	private int secondaryPatternWidth = 0;
	private Bitmap secondaryLeftEndBitmap;
	private Bitmap secondaryRightEndBitmap;
	private Bitmap secondaryPatternBitmap;

	/* three shapes */
	private Bitmap leftEndBitmap;
	private Bitmap rightEndBitmap;
	private Bitmap patternBitmap;

	/* length of side shapes and pattern shape */
	private int leftEndWidth;
	private int rightEndWidth;
	private int patternWidth;
	
	/* bar height */
	private int barHeight;
	
	/* ownerThreadId */
	private long ownerThreadId;

	/**
	 * Instantiates a new simple progress indicator.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public SimpleProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.SimpleProgressIndicator, 0, 0);

		// left end
		int leftEndId = array.getResourceId(0, 0);
		// The primary left cap, right cap and pattern (indices 0 to 2) are all required. A missing
		// one throws during inflation.
		if (leftEndId == 0) {
			throw new IllegalArgumentException(
					"no left end drawble is defined");
		}
		leftEndBitmap = BitmapFactory
				.decodeResource(context.getResources(), leftEndId);

		// right end
		int rightEndId = array.getResourceId(1, 0);
		if (rightEndId == 0) {
			throw new IllegalArgumentException(
					"no right end drawble is defined");
		}
		rightEndBitmap = BitmapFactory.decodeResource(
				context.getResources(), rightEndId);

		// pattern
		int patternId = array.getResourceId(2, 0);
		if (patternId == 0) {
			throw new IllegalArgumentException("no pattern drawble is defined");
		}
		patternBitmap = BitmapFactory.decodeResource(context.getResources(),
				patternId);

		// initialize various shape width and height
		leftEndWidth = leftEndBitmap.getWidth();
		rightEndWidth = rightEndBitmap.getWidth();
		patternWidth = patternBitmap.getWidth();

		barHeight = Math.max(Math.max(leftEndBitmap.getHeight(),
				rightEndBitmap.getHeight()), patternBitmap.getHeight());
		
		
		// secondary left end
		int secondaryLeftEndId = array.getResourceId(3, 0);
		// The secondary set is optional. Once a secondary left cap (index 3) is given, the right
		// cap (4) and pattern (5) become required.
		if (secondaryLeftEndId != 0) {
			secondaryLeftEndBitmap = BitmapFactory.decodeResource(
					context.getResources(), secondaryLeftEndId);
			
			// secondary right end
			int secondaryRightEndId = array.getResourceId(4, 0);
			if (secondaryRightEndId == 0) {
				throw new IllegalArgumentException(
						"no secondaryrightEnd drawble is defined");
			}
			secondaryRightEndBitmap = BitmapFactory.decodeResource(
					context.getResources(), secondaryRightEndId);
			
			// secondary pattern
			int secondaryPatternId = array.getResourceId(5, 0);
			if (secondaryPatternId == 0) {
				throw new IllegalArgumentException("no secondarypattern drawble is defined");
			}
			secondaryPatternBitmap = BitmapFactory.decodeResource(context.getResources(),
					secondaryPatternId);
			// Set only after all three secondary bitmaps are decoded; onDraw checks it before
			// drawing the secondary bar.
			hasSecondary = true;
			
			// initialize various shape width and height
			secondaryLeftWidth = secondaryLeftEndBitmap.getWidth();
			secondaryRightWidth = secondaryRightEndBitmap.getWidth();
			secondaryPatternWidth = secondaryPatternBitmap.getWidth();
			if (secondaryLeftEndId != 0 && secondaryRightEndId != 0 && secondaryPatternId != 0) {
				barHeight = Math.max(barHeight, Math.max(Math.max(secondaryLeftEndBitmap.getHeight(),
						secondaryRightEndBitmap.getHeight()), secondaryPatternBitmap.getHeight()));
			}
		}

		// allow onDraw be called first time, let onDraw can clear before
		// default content
		setWillNotDraw(false);
		// get current thread Id
		ownerThreadId = Thread.currentThread().getId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The full-scale length that onDraw multiplies by the progress fraction.
		trackWidth = w - getPaddingLeft() - getPaddingRight();
		Logger2.log("SimpleProgressIndex", "控件总长度" +  trackWidth);
		if (h > 0) {
			// if height is less than natural height, use height instead
			barHeight = Math.min(barHeight, h);
		}
	}

	/**
	 * Sets the progress.
	 * 
	 * @param progress
	 *            the new progress
	 */
	public void setProgress(int progress) {
		// Only the upper bound is clamped. A zero or negative value fails the progress > 0 test in
		// onDraw, so no primary bar is drawn.
		this.progress = Math.min(progress, max);
		// invalidate is for the owning thread; postInvalidate queues the redraw when called from
		// any other thread.
		if (Thread.currentThread().getId() == ownerThreadId) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * Sets the secondary progress.
	 * 
	 * @param secondaryProgress
	 *            the new secondary progress
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		this.secondaryProgress = Math.min(secondaryProgress, max);
		if (Thread.currentThread().getId() == ownerThreadId) {
			invalidate();
		} else {
			postInvalidate();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawing goes into an offscreen layer that restoreToCount(sc) composites back.
		final int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// With both values zero, the layer is cleared to transparent and the method returns early,
		// so nothing shows.
		if (progress == 0 && secondaryProgress == 0) {
			canvas.drawARGB(0, 0, 0, 0);

			canvas.restoreToCount(sc);
			return;
		} else {
			if (paint == null) {
				paint = new Paint(Paint.ANTI_ALIAS_FLAG
						| Paint.FILTER_BITMAP_FLAG);
			}
			// Top and bottom are fixed on the first non-empty draw, using the height at that time;
			// later size changes do not update them.
			if (bounds == null) { 
				bounds = new Rect();
				bounds.top = getPaddingTop();
				bounds.bottom = getHeight() - getPaddingBottom();
			}
			
			// Example: secondaryProgress 50, max 100, trackWidth 400 gives 200 px.
			int secondaryWidth = (int) (((float) secondaryProgress / max) * trackWidth);
			if (secondaryProgress > 0 && hasSecondary) {
				// Wider than both caps: draw the left cap, tile the pattern, then the right cap.
				// Example: 200 px with 10 px caps and a 40 px pattern leaves 180, which is four
				// full tiles and a 20 px remainder.
				if (secondaryWidth > (secondaryLeftWidth + secondaryRightWidth)) {

					bounds.left = getPaddingLeft();
					bounds.right = bounds.left + secondaryLeftWidth;
					canvas.drawBitmap(secondaryLeftEndBitmap, null, bounds, paint);

					int availableWidth = secondaryWidth - secondaryLeftWidth - secondaryRightWidth;
					int start = bounds.right;
					while (availableWidth > 0) {
						if (availableWidth >= secondaryPatternWidth) {
							bounds.left = start;
							bounds.right = bounds.left + secondaryPatternWidth;
							canvas.drawBitmap(secondaryPatternBitmap, null, bounds, paint);
							start = bounds.right;
							availableWidth -= secondaryPatternWidth;
						} else {
							// The remainder receives the whole pattern bitmap scaled into the
							// leftover width (null source rect), not a cropped slice.
							bounds.left = start;
							bounds.right = bounds.left + availableWidth;
							canvas.drawBitmap(secondaryPatternBitmap, null, bounds, paint);
							start = bounds.right;
							break;
						}
					}

					// The right cap starts where the last tile ended, so the bar ends at left
					// padding plus the computed width.
					bounds.left = start;
					bounds.right = bounds.left + secondaryRightWidth;
					canvas.drawBitmap(secondaryRightEndBitmap, null, bounds, paint);

				} else {
					// Narrow case: the width is raised to at least the left cap. The left cap
					// keeps its natural width and the right cap is squeezed into whatever remains,
					// which is zero-wide when the two are equal.
					if (secondaryWidth < secondaryLeftWidth) {
						secondaryWidth = secondaryLeftWidth;
					}
					bounds.left = getPaddingLeft();
					bounds.right = bounds.left + secondaryLeftWidth;
					canvas.drawBitmap(secondaryLeftEndBitmap, null, bounds, paint);

					bounds.left = bounds.right;
					bounds.right = secondaryWidth + getPaddingLeft();
					canvas.drawBitmap(secondaryRightEndBitmap, null, bounds, paint);

					canvas.restoreToCount(sc);
				}
			}
			
			// The primary bar is drawn after the secondary one so it lies on top. Example:
			// progress 30, max 100, trackWidth 400 gives 120 px.
			int width = (int) (((float) progress / max) * trackWidth);
			if (progress > 0) {
				if (width > (leftEndWidth + rightEndWidth)) {

					bounds.left = getPaddingLeft();
					bounds.right = bounds.left + leftEndWidth;
					canvas.drawBitmap(leftEndBitmap, null, bounds, paint);

					// Same tiling as the secondary bar, using the primary bitmaps.
					int availableWidth = width - leftEndWidth - rightEndWidth;
					int start = bounds.right;
					while (availableWidth > 0) {
						if (availableWidth >= patternWidth) {
							bounds.left = start;
							bounds.right = bounds.left + patternWidth;
							canvas.drawBitmap(patternBitmap, null, bounds, paint);

							start = bounds.right;
							availableWidth -= patternWidth;
						} else {
							bounds.left = start;
							bounds.right = bounds.left + availableWidth;
							canvas.drawBitmap(patternBitmap, null, bounds, paint);

							start = bounds.right;
							break;
						}
					}

					bounds.left = start;
					bounds.right = bounds.left + rightEndWidth;
					canvas.drawBitmap(rightEndBitmap, null, bounds, paint);

				} else {
					// Same narrow-case rule as the secondary bar: at least the left cap's width,
					// with the right cap squeezed into the rest.
					if (width < leftEndWidth) {
						width = leftEndWidth;
					}
					bounds.left = getPaddingLeft();
					bounds.right = bounds.left + leftEndWidth;
					canvas.drawBitmap(leftEndBitmap, null, bounds, paint);

					bounds.left = bounds.right;
					bounds.right = width + getPaddingLeft();
					canvas.drawBitmap(rightEndBitmap, null, bounds, paint);

					canvas.restoreToCount(sc);
				}
			}

			canvas.restoreToCount(sc);
		}
	}

	/**
	 * Sets the max.
	 * 
	 * @param max
	 *            the new max
	 */
	public void setMax(int max) {
		this.max = max;
	}

	/**
	 * Gets the progress.
	 * 
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * Gets the secondary progress.
	 * 
	 * @return the secondary progress
	 */
	public int getSecondaryProgress() {
		return secondaryProgress;
	}

}
