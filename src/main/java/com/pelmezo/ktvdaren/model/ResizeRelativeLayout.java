/*
 * A RelativeLayout that forwards each size change to one optional listener, after the parent has
 * handled the change and the new and old sizes have been logged.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {
	public void setOnResizeListener(OnResizeListener l)
	{
		resizeListener = l;
	}
	private OnResizeListener resizeListener;
	
	public static interface OnResizeListener
	{
		public void onResize(int w,int h,int oldw,int oldh);
	}
	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("onSizeChanged", "onSizeChanged=>onResize called! w=" + w + ",h=" + h
				+ ",oldw=" + oldw + ",oldh=" + oldh);
		// With no listener set, size changes are only logged; calling setOnResizeListener again
		// replaces the earlier listener.
		if(resizeListener!=null)
		{
			resizeListener.onResize(w, h, oldw, oldh);
		}
	}

}
