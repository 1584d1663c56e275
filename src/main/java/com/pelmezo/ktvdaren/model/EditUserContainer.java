/*
 * A PullnReleaseContainer that reads a search-box view id from its XML attributes and, after
 * inflation, looks that view up. The search box may be absent, but if present it must be an
 * ImageView. Measuring, layout and moveContent defer entirely to the superclass.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;

public class EditUserContainer extends PullnReleaseContainer {
	
	private int searchBoxId;
	private View searchBox;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	
	@Override
	public void moveContent(int y) {
		super.moveContent(y);
	}
	
	public EditUserContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.EditUserContainer, 0, 0);
		// Index 0 of the EditUserContainer styleable. The value is 0 when the attribute is not
		// given.
		searchBoxId = arr.getResourceId(0, 0);
		arr.recycle();
	}
	
	public EditUserContainer(Context context, AttributeSet attrs, int defStyle) {
		// This constructor reads no attributes, so searchBoxId stays 0.
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		searchBox = findViewById(searchBoxId);
		// A missing view is accepted and leaves searchBox null. Only a found view that is not an
		// ImageView throws.
		if(searchBox != null && !(searchBox instanceof ImageView)) {
			throw new IllegalArgumentException("The searchbox attribute must refer to a view " +
					"instantiate LinearLayout.");
		}
	}
}
