/*
 * A WebView that forwards scroll-offset changes to one optional listener and implements Pullable.
 * The edge tests compare the scroll offset and view height against the scaled content height.
 * getRealHeight reports the unscaled content height.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView implements Pullable {	
	public interface WebViewScrollListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}
	
	/**
	 * Null until setOnScrollListener is called. While it is null, scroll changes are not
	 * forwarded.
	 */
	private WebViewScrollListener scrollListener;

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnScrollListener(WebViewScrollListener listener) {
		scrollListener = listener;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null) {
			scrollListener.onScroll(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean canScrollAt(int x, int y) {
		// Strict view-local bounds: a point on any edge is treated as outside.
		return x > 0 && x < getWidth() && y > 0 && y < getHeight();
	}

	@Override
	public boolean isAtTop() {
		// Zero or negative overscroll both count as the top.
		return getScrollY() <= 0;
	}

	/**
	 * For example, scrollY 900 plus height 600 gives 1500, and content height 750 at scale 2.0
	 * also gives 1500, so the bottom is reported. Any scroll at or past that point also counts.
	 */
	@Override
	public boolean isAtBottom() {
		// getContentHeight() is in CSS pixels; the scale turns it into the view's pixels.
		return getScrollY() + getHeight() >= getContentHeight() * getScale();
	}
	
	@Override
	public int getRealHeight() {
		// The value is in the WebView's content units without the scale, unlike the comparison in
		// isAtBottom.
		return getContentHeight();
	}
}
