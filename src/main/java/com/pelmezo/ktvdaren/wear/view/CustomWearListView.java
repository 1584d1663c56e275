/*
 * Wearable list that turns on static child transformations so getChildStaticTransformation runs
 * for each child. That hook measures each child's distance from the list's vertical centre,
 * derives an alpha from it and logs the values, but leaves the transformation it receives
 * unchanged.
 */
package com.pelmezo.ktvdaren.wear.view;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Transformation;

public class CustomWearListView extends WearableListView {
	public CustomWearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int centerY = getHeight() / 2;
		int y = child.getTop() + child.getHeight() / 2;
		// Distance is measured from the list's centre as a fraction of half the height. With
		// height 320 and a child spanning 200–280, its centre 240 gives 80 / 160 = 0.5.
		float delta = (float) Math.abs(y - centerY) / (float) centerY;
		if (delta > 1) {
			delta = 1;
		}
		// computed but not applied to the child
		float newAlpha = (1.0f - 0.5f) + 0.5f * (1 - delta);
		Log.d("CustomWearListView", "detal = " + delta + ", parentCenterY = " + centerY
				+ ", childCenterY = " + y + ", child.getTop() = " + child.getTop()
				+ ", child.getHeight() = " + child.getHeight() + ", getChildCount() = " + getChildCount());
		return true;
	}
}
