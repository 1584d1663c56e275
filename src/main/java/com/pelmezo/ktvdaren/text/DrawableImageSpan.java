/*
 * Draws an inline image exactly as the platform ImageSpan does; the draw override passes every
 * argument to the parent unchanged.
 */
package com.pelmezo.ktvdaren.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class DrawableImageSpan extends ImageSpan {

	public DrawableImageSpan(Drawable d) {
		
		super(d);
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint){
		
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
	}
}
