/*
 * An image view whose height follows its width by a ratio read from the scaleRatio attribute,
 * default 1; the constructors without that attribute read keep ratio 1.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.R;

public class ScaleImageView extends BaseImageView {

	private float scaleRatio = 1;

	private String scaleImageViewLogTag = "ScaleImageViewLOG";
	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public ScaleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaleImageView, 0, 0);
		scaleRatio = a.getFloat(R.styleable.ScaleImageView_scaleRatio, 1);
		this.setWillNotDraw(false);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// After the normal measure, the height becomes width times the ratio, truncated: width 300
		// and ratio 0.75 give 225. A ratio of zero or below keeps the parent's result.
		if(scaleRatio > 0) {
		final int width = this.getMeasuredWidth();
			setMeasuredDimension(width, (int)(width*scaleRatio));
		}
	}
	/**
	 * 设置高宽比值
	 * @param ratio
	 */
	public void setRadio(float ratio) { 
		// The new ratio takes effect from the next measure pass.
		scaleRatio = ratio;
	}
	/**
	 * 获得高宽比值
	 * @return
	 */
	public float getRadio() {
		return scaleRatio;
	}
}
