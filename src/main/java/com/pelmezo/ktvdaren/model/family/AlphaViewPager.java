/*
 * A NewViewPager for XML layouts whose draw override only delegates to the superclass, so drawing
 * is unchanged.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.pelmezo.ktvdaren.model.NewViewPager;

public
class AlphaViewPager extends NewViewPager{
	public AlphaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
	}
}
