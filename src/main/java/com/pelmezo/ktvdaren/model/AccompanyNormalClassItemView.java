/*
 * Shows two tracks side by side, each as a banner image with its title view laid over the bottom
 * edge. onFinishInflate finds the four children and gives both images one shared
 * ClassImageClickListener built with this view. onMeasure derives the row height from the item
 * width and the design aspect ratio, and onLayout places the images left to right. setItems stores
 * up to two tracks in items, which setImage then reads to load each banner.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.Track;

/**
 * Row of two class items, each an image with its title laid over the bottom.
 */
public class AccompanyNormalClassItemView extends ViewGroup {

	public static final String TAG = AccompanyNormalClassItemView.class
			.getSimpleName();
	
	private BaseImageView[] imageViews = new BaseImageView[2];
	private TextView[] titleViews = new TextView[2];
	Track[] items = new Track[2];
	/**
	 * Thirty times the one_dp dimension, in pixels. It is added to each title's measured width, so
	 * a title box extends past its text.
	 */
	private int titleGap = getResources().getDimensionPixelSize(
			R.dimen.one_dp) * 30;
	private int itemSpacing;
	/**
	 * Design size of one item; the ratio y/x scales the item width to the row height.
	 */
	private static final Point DESIGN_SIZE = new Point(354, 282);

	public AccompanyNormalClassItemView(Context context) {
		super(context);
	}

	public AccompanyNormalClassItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AccompanyNormalClassItemView);
		// itemSpacing is the first styleable attribute and defaults to 0. The one-argument
		// constructor leaves it at 0 too.
		itemSpacing = a.getDimensionPixelSize(0, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		imageViews[0] = (BaseImageView) findViewById(R.id.accompany_class_item_image0);
		imageViews[1] = (BaseImageView) findViewById(R.id.accompany_class_item_image1);
		titleViews[0] = (TextView) findViewById(R.id.accompany_class_item_txt0);
		titleViews[1] = (TextView) findViewById(R.id.accompany_class_item_txt1);
		ClassImageClickListener imageClickListener = new ClassImageClickListener(
				this);
		imageViews[0].setOnClickListener(imageClickListener);
		imageViews[1].setOnClickListener(imageClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Two equal columns share the width left after padding and the gap. For example, a width
		// of 720 with no padding and a spacing of 12 gives (720 - 12) / 2 = 354.
		int itemWidth = (width - getPaddingLeft() - getPaddingRight() - itemSpacing) / 2;
		// 354 * 282 / 354 = 282, plus the top padding. Bottom padding is not added, so images
		// reach the bottom edge.
		int height = itemWidth * DESIGN_SIZE.y / DESIGN_SIZE.x + getPaddingTop();
		setMeasuredDimension(width, height);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.EXACTLY);
		int[] childHeightSpecs = new int[2];
		for (int i = 0; i < 2; i++) {
			// The title width comes from the width each title had after the previous measure pass,
			// plus titleGap.
			childHeightSpecs[i] = titleViews[i].getMeasuredWidth() + titleGap;
		}
		int titleHeight = MeasureSpec.makeMeasureSpec(itemWidth,
				MeasureSpec.AT_MOST);
		for (int i = 0; i < 2; i++) {
			// Images are measured square at itemWidth. onLayout still stretches them vertically
			// from the top padding down to the measured height.
			imageViews[i].measure(childWidthSpec, childWidthSpec);
			titleViews[i].measure(childHeightSpecs[i], titleHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = getPaddingTop();
		int bottom = getMeasuredHeight();
		int left = getPaddingLeft();
		// Both titles use the first title's height, so they share one baseline strip at the
		// bottom.
		int height = titleViews[0].getMeasuredHeight();
		int topTxtview = bottom - height;
		for (int i = 0; i < 2; i++) {
			int right = left + titleGap + titleViews[i].getMeasuredWidth();
			int rightImgView = left + imageViews[i].getMeasuredWidth();
			imageViews[i].layout(left, top, rightImgView, bottom);
			titleViews[i].layout(left, topTxtview, right, bottom);
			// The next item starts after this image plus the spacing. Titles are positioned from
			// the same left edge as their image.
			left = rightImgView + itemSpacing;
		}
	}

	public void setItems(Track[] items) {
		// A null array leaves the current slots untouched. Slots past the array's length also keep
		// their old track and views.
		if (items == null)
			return;
		int count = Math.min(2,
				items.length);
		for (int i = 0; i < count; i++) {
			Track item = items[i];
			this.items[i] = item;
			if (item == null) {
				// INVISIBLE rather than GONE keeps the empty slot's space, so the other item does
				// not move.
				imageViews[i].setVisibility(View.INVISIBLE);
				titleViews[i].setVisibility(View.INVISIBLE);
			} else {
				imageViews[i].setVisibility(View.VISIBLE);
				titleViews[i].setVisibility(View.VISIBLE);
				titleViews[i].setText(item.getTitle());
				setImage(i);
			}
		}
	}

	private void setImage(int i) {
		Track item = items == null ? null : items[i];
		ImageSource img = item == null ? null : item.getBanner();
		// With no banner the url is null, and loadUrlWithResource falls back to the default
		// class-item drawable.
		String url = img != null ? img.getFullUrl() : null;
		imageViews[i].loadUrlWithResource(
				url, R.drawable.accompany_class_item_default);
	}

}
