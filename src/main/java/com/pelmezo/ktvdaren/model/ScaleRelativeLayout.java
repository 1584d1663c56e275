/*
 * A RelativeLayout whose height is its measured width times a ratio, read from the same scaleRatio
 * attribute that ScaleImageView uses.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pelmezo.ktvdaren.R;

public class ScaleRelativeLayout extends RelativeLayout {
	
	private float scaleRatio = 1;

	private String scaleRelativeLayoutLogTag = "ScaleRelativeLayoutLOG";
	public ScaleRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScaleRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView, 0, 0);
		scaleRatio = a.getFloat(R.styleable.ScaleImageView_scaleRatio, 1);
		this.setWillNotDraw(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = this.getMeasuredWidth();
		// Width 400 and ratio 0.5 give height 200, and a ratio of 0 gives height 0. The children
		// were measured by the parent before the height is replaced.
		setMeasuredDimension(width, (int)(width*scaleRatio));
	}

}
