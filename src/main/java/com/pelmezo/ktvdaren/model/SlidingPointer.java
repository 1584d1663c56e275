/*
 * Draws a line tile with a pointer drawable above it and moves the pointer to the centre of one of
 * pointCount equal segments across the padded width. selectIndex clamps the index and then either
 * sets pointerX at once or starts PointerAnimation. That animation moves pointerX from its current
 * value to the target centre on each frame and invalidates. pointerX, selectedIndex, pointCount
 * and pointerHalfWidth are shared by drawing, sizing and the animation, and onSizeChanged
 * re-places the pointer because segment centres depend on width. Height is fixed to pointer height
 * plus line height, each capped by a dimension resource.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class SlidingPointer extends View {
	private Drawable pointerDrawable;
	private Drawable lineDrawable;
	// pointer 横向中心坐标
	private int pointerX;
	// 放置pointer的分割区信息
	private int itemPadding;
	/**
	 * Starts as half the pointer drawable's intrinsic width. After construction it is only
	 * lowered, by updateSegmentWidth, to at most half a segment.
	 */
	private int pointerHalfWidth;
	// pointer和底下play line的高度
	private int pointerHeight;
	private int lineHeight;
	// pointer高度和底下line高度允许的最大值
	private int pointerLimitHeight;
	private int lineLimitHeight;

	// pointer 滑动到的位置
	private int selectedIndex;
	private int pointCount;
	// pointer的滑动动画
	private PointerAnimation pointerAnimation;
	/**
	 * Measured width divided by pointCount, written by updateSegmentWidth and read only there to
	 * derive the half-width cap.
	 */
	private int segmentWidth;

	/**
	 * Reads both drawables and the point count from XML attributes, falling back to the topbar
	 * drawables when an attribute is absent. A negative count aborts inflation with
	 * InflateException.
	 */
	public SlidingPointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes sure onDraw is called for this view.
		setWillNotDraw(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPointer, 0, 0);
		pointerDrawable = a.getDrawable(R.styleable.SlidingPointer_mPointerDrawable);
		lineDrawable = a.getDrawable(R.styleable.SlidingPointer_mLineDrawable);
		
		if (lineDrawable == null) {
			Logger2.log("SlidingPointer", "lineDrawable is null");
			lineDrawable = getResources().getDrawable(R.drawable.topbar_line_tile);
		}
		if (pointerDrawable == null) {
			Logger2.log("SlidingPointer", "pointerDrawable is null");
			pointerDrawable = getResources().getDrawable(R.drawable.topbar_item_view_pointer);
		}
		itemPadding = getResources().getDimensionPixelSize(R.dimen.topbar_item_view_padding);
		pointerHalfWidth = pointerDrawable.getIntrinsicWidth() / 2;
		pointerHeight = pointerDrawable.getIntrinsicHeight();
		lineHeight = lineDrawable.getIntrinsicHeight();
		pointCount = a.getInteger(R.styleable.SlidingPointer_mPointCount, 0);
		if(pointCount < 0) {
			throw new InflateException("pointCount value must be nonnegative");
		}
		a.recycle();
		
		pointerLimitHeight = getResources().getDimensionPixelSize(R.dimen.topbar_pointer_limit_height);
		lineLimitHeight = getResources().getDimensionPixelSize(R.dimen.topbar_line_limit_height);
		
		// Caps each height by its dimension. For example, an intrinsic pointer height of 30 px
		// with a 20 px limit gives 20, and these capped values drive onMeasure and the draw
		// bounds.
		pointerHeight = pointerHeight > pointerLimitHeight ? pointerLimitHeight : pointerHeight;
		lineHeight = lineHeight > lineLimitHeight ? lineLimitHeight : lineHeight;
	}

	protected int getPointCount() {
		return this.pointCount;
	}

	/**
	 * Hook that lets a subclass size the pointer from the view width. This version ignores the
	 * width and returns the possibly capped pointerHalfWidth.
	 */
	protected int computePointerHalfWidth(int width) {
		return pointerHalfWidth;
	}

	/**
	 * Sets the selected item and adjusting the display accordingly
	 * 
	 * @param index
	 *            Sets which item is selected
	 * @param withAnimation
	 *            Whether or not to play a simple move animation
	 */
	public void selectIndex(int index, boolean withAnimation) {
		// With no points there is nothing to select, so selectedIndex stays unchanged and no
		// animation starts.
		if (pointCount == 0) return;
		
		// Clamp index to valid range
		index = Math.max(0, Math.min(pointCount - 1, index));
		// The clamped value is stored even when the jump below is skipped. For example, with 4
		// points an index of 7 becomes 3 and -2 becomes 0.
		selectedIndex = index;
		if (withAnimation) {
			// The animation object is created once and reused, so later calls only change its
			// target before starting it again.
			if(pointerAnimation == null) {
				pointerAnimation = new PointerAnimation(index);
				pointerAnimation.setDuration(200);
				pointerAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
				setAnimation(pointerAnimation);
			} else {
				pointerAnimation.setTargetIndex(index);
			}
			startAnimation(pointerAnimation);
		} else {
			// Cancels any running slide. Before the first layout the width is zero, so the jump is
			// skipped and onSizeChanged later places the pointer from selectedIndex.
			clearAnimation();
			if (getMeasuredWidth() != 0) {
				setPointerX(getPointCenterX(index));
				invalidate();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Segment centres depend on width, so the pointer is re-placed at the selected segment,
		// without animation, whenever the size changes.
		pointerX = getPointCenterX(selectedIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the height to exactly pointer plus line height whatever the parent asks, while
		// the width follows default measuring.
		int desiredHeight = pointerHeight + lineHeight;
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY));
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Places the pointer on the first segment without animation once inflation finishes. With
		// zero points this does nothing.
		selectIndex(0, false);
	}

	private void setPointerX(int c) {
		pointerX = c;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Recomputed on every draw so the half-width cap follows the current measured width and
		// point count.
		updateSegmentWidth();
		int width = getWidth();
		// The line fills the band from pointerHeight to the bottom across the full width, ignoring
		// padding.
		lineDrawable.setBounds(0, pointerHeight, width, getHeight());
		lineDrawable.draw(canvas);
		
		if (pointCount == 0) return;
		
		// draw the pointer
		int halfWidth = computePointerHalfWidth(width);
		
		// the pointerDrawable may beyond the view's left bound
		// so just change its half width
		int leftExceed = pointerX - halfWidth;
		// Trims the half-width when the pointer would start left of the left padding. For example,
		// with pointerX 10, halfWidth 15 and padding 0, leftExceed is -5, halfWidth becomes 10 and
		// the pointer spans 0 to 20.
		if(leftExceed < getPaddingLeft()) {
			halfWidth -= getPaddingLeft() - leftExceed;
		}
		
		int left = pointerX - halfWidth;
		int right = pointerX + halfWidth;
		// if the pointCount is 1, so make sure the pointerDrawable fill
		// the whole view
		if(pointCount == 1) {
			// With a single point the pointer is stretched over the whole measured width, ignoring
			// padding and the half-width.
			right = getMeasuredWidth();
			left = 0;
		}
		pointerDrawable.setBounds(left , 0, right, pointerHeight);
		pointerDrawable.draw(canvas);
	}

	/**
	 * Splits the width inside the padding into pointCount integer segments and returns the centre
	 * of the given one. For example, width 300, no padding and 3 points give segments of 100, so
	 * index 1 yields 150, and any remainder of the division is left at the right edge.
	 */
	int getPointCenterX(int locationIndex) {
		int viewStart = getPaddingLeft();
		int editable = getWidth() - viewStart - getPaddingRight();

		if (editable <= 0) {
			// We haven't been measured yet
			return viewStart;
		}

		if(pointCount == 0) {
			return 0;
		}
		
		int seg = editable / pointCount;
		return viewStart + seg * locationIndex + seg / 2;
	}

	/**
	 * Replaces the count and re-selects the current index with animation, which clamps it into the
	 * new range. A count of zero makes the reselection a no-op.
	 */
	public void setPointedCount(int pointCount) {
		this.pointCount = pointCount;
		updateSegmentWidth();
		selectIndex(selectedIndex, true);
	}

	private void updateSegmentWidth() {
		if (getMeasuredWidth() != 0 && pointCount != 0) {
			segmentWidth = getMeasuredWidth() / pointCount;
			int max = segmentWidth / 2;
			// Only ever shrinks the half-width, to half a segment. For example, measured width 200
			// and 5 points give segments of 40 and a cap of 20; a zero cap, from segments under 2
			// px, is skipped.
			if (max != 0 && pointerHalfWidth > max) {
				pointerHalfWidth = max;
			}
		}
	}

	/**
	 * Slides pointerX from its value at initialization to the target segment centre as the
	 * interpolated time runs from 0 to 1.
	 */
	class PointerAnimation extends Animation {
		int startX;
		int endX;
		int targetIndex;

		public PointerAnimation(int target) {
			setTargetIndex(target);
		}

		public void setTargetIndex(int target) {
			// Clamped against the current pointCount, so with zero points the target becomes 0.
			targetIndex = Math.max(0, Math.min(pointCount - 1, target));
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			// With no points both ends are held at 0.
			if(pointCount == 0) startX = endX = 0;
			else {
				startX = pointerX;
				endX = getPointCenterX(targetIndex);
			}
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// For example, start 50, end 150 and interpolated time 0.25 give 75, with the result
			// truncated to int.
			int newPos = (int) (startX + (endX - startX) * interpolatedTime);
			setPointerX(newPos);
			invalidate();
		}
	}

}
