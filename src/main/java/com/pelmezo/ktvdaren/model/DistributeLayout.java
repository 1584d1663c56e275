/*
 * A FrameLayout that lets the framework lay out its children, then moves them only horizontally. A
 * single child is centred between the two paddings. Otherwise the first child is pinned at the
 * left padding and the last at the right. The middle children are centred at even steps between
 * the centres of the first and last. Vertical positions from the normal layout are kept.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.R;

public class DistributeLayout extends FrameLayout  {
	
	/**
	 * Read from the DistributeLayout styleable: index 1 gives leftPadding and index 0 gives
	 * rightPadding. Both default to 0 and are truncated to whole pixels.
	 */
	private int leftPadding, rightPadding;
	
	public DistributeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.DistributeLayout, 0, 0);
		leftPadding = (int)arr.getDimension(1, 0);
		rightPadding = (int)arr.getDimension(0, 0);
		arr.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super runs first so each child already has the top and bottom that the layout calls
		// below reuse.
		super.onLayout(changed, l, t, r, b);
		int w = getMeasuredWidth();
		int count = getChildCount();
		int width = 0;
		
		if(count != 0) {
			if (count == 1)
			{
				View child = getChildAt(0);
	        	width = child.getMeasuredWidth();
	        	// A single child is centred on (w + leftPadding - rightPadding) / 2;
	        	// e.g. w=300, paddings 10 and 20 give centre 145.
	        	int cl = (w + leftPadding - rightPadding) / 2;
				int cr = cl + width / 2;
				// Integer halving is done separately on each side. For example, centre 145 and
				// width 40 give 125..165, and width 41 also gives 125..165, which is one pixel
				// narrower.
				cl = cl - width / 2;
				child.layout(cl, child.getTop(), cr, child.getBottom());
			}
			else
			{
				
		        int left, right, mleft, mright;
		        //左
		        View child = getChildAt(0);
		        width = child.getMeasuredWidth();
		        left = leftPadding;
		        child.layout(left, child.getTop(), left + width, child.getBottom());
		        // left now holds the first child's centre, the starting point for spacing the
		        // middle children.
		        left += width/2;
		        //右
		        child = getChildAt(count - 1);
		        width = child.getMeasuredWidth();
		        right = w - rightPadding;
		        child.layout(right - width, child.getTop(), right, child.getBottom());
		        // right now holds the last child's centre.
		        right -= width/2;
		        
		        if(count == 2) {
		        	// With exactly two children there is nothing between them to place.
		        	return;
		        }
		        //中
		        int per = (right - left)/(count-1);
		        for(int i = 1; i < count-1; i ++) {
		        	left += per;
		        	child = getChildAt(i);
		        	width = child.getMeasuredWidth();
		        	ViewGroup.LayoutParams vglp = child.getLayoutParams();
		        	int margin = 0;
		        	if(vglp != null) {
		        		// The leftMargin is added to both edges, so it shifts the child right
		        		// without changing its width.
		        		margin = ((FrameLayout.LayoutParams)vglp).leftMargin;
		        	}
		        	mleft = left - width/2 + margin;
		        	mright = left + width/2 + margin;
		        	child.layout(mleft, child.getTop(), mright, child.getBottom());
		        }
			}
		}
	}
}
