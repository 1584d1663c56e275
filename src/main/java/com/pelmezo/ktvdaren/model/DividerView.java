/*
 * Draws two stacked strips, each 1dp tall, starting at the top padding. The first is light grey
 * and the one below it is white. Both run from the left padding to the width minus the left
 * padding.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DividerView extends View {
	private int dividerColor = 0xffe0e0e0;
	private int dividerHeight;
	private Paint paint = new Paint();
	
	public DividerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		// 1dp is converted to pixels and truncated to an int. The same height is used for both
		// strips.
		dividerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context.getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int x, y, top, bottom;
		x = getPaddingLeft();
		y = getPaddingTop();
		// The right edge mirrors the left padding; getPaddingRight is not used.
		int right = getWidth() - x;
		top = y;
		bottom = top + dividerHeight;
		paint.setColor(dividerColor);
		canvas.drawRect(x, top, right, bottom, paint);
		
		// The white strip starts exactly where the grey one ends.
		top = bottom;
		bottom = top + dividerHeight;
		paint.setColor(0xffffffff);
		canvas.drawRect(x, top, right, bottom, paint);
	}
}
