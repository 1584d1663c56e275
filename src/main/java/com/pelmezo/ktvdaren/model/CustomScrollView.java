/*
 * A ScrollView that passes each scroll-offset change and each fling to one optional listener, and
 * answers the Pullable queries: whether a point lies inside the view, whether the content is at
 * its top or bottom, and how tall the content is. onScrollChanged and fling call the framework
 * first and then the listener. With no child, both edge queries report false and the height is 0.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView implements Pullable {
	/**
	 * Holds at most one listener. Calling setOnScrollListener again replaces it, and null turns
	 * the callbacks off.
	 */
	private ScrollViewListener scrollListener = null;
	
	public interface ScrollViewListener {
		/**
		 * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
		 * previous ones, exactly as onScrollChanged receives them.
		 */
		void onScroll(int l, int t, int oldl, int oldt);
		/**
		 * The velocity is passed on unchanged from ScrollView.fling, sign included.
		 */
		void onFling(int velocity);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnScrollListener(ScrollViewListener listener) {
		scrollListener = listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass runs first, so the view's own scroll state is updated before the listener
		// sees it.
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null) {
			scrollListener.onScroll(l, t, oldl, oldt);
		}
	}
	
	@Override
	public void fling(int velocityY) {
		// The fling is already started when the listener hears of it. Dragging reaches the
		// listener only through onScroll.
		super.fling(velocityY);
		if(scrollListener != null) {
			scrollListener.onFling(velocityY);
		}
	}

	@Override
	public boolean canScrollAt(int x, int y) {
		// The bounds are strict and in view-local coordinates, so a point on any edge (x == 0 or x
		// == getWidth()) counts as outside.
		return x > 0 && x < getWidth() && y > 0 && y < getHeight();
	}

	@Override
	public boolean isAtTop() {
		// With no child there is no content to be at the top of, so false is returned.
		if(getChildCount() == 0) {
            return false;
        }
        int scrollY = getScrollY();
        return  scrollY <= 0;
	}

	@Override
	public boolean isAtBottom() {
		if(getChildCount() == 0) {
            return false;
        }
        int scrollY = getScrollY();
        // The last child's bottom is compared with the visible bottom less the bottom padding. For
        // example, a child bottom of 1000, scrollY 400, height 650 and padding 50 gives 1000 <=
        // 1000, which is true.
        return  getChildAt(getChildCount()-1).getBottom() <= scrollY + getHeight() - getPaddingBottom();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public int getRealHeight() {
		int height = 0;
		if (getChildCount() > 0)
		{
			// The span runs from the first child's top to the last child's bottom. With a single
			// child this is that child's height.
			height = getChildAt(getChildCount() - 1).getBottom() - getChildAt(0).getTop();
		}
        return height;
	}
}
