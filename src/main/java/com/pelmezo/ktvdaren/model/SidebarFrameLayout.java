/*
 * A FrameLayout that sets its own width from XML attributes instead of the parent's spec. It
 * splits the spec width into a sidebar width (its own width) and a menu-bar width (the rest), both
 * readable through getters after a measure pass. The split uses one of three modes: a fraction of
 * the width, the width minus a menu dimension, or a fixed view dimension. Children are measured
 * against the sidebar width and the full spec height.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * 侧边栏左右部分的宽度大小 
 */
public class SidebarFrameLayout extends FrameLayout {

	private final String logTag = "SidebarFrameLayoutLOG";
	
	private final int MODE_SCALE = 0;
	private final int MODE_MENU_DIMEN = 1;
	private final int MODE_VIEW_DIMEN = 2;
	/**
	 * With no attributes the mode stays MODE_MENU_DIMEN with menuDimen 0. In that case the sidebar
	 * takes the full width and the menu bar gets 0.
	 */
	private int mode = MODE_MENU_DIMEN;
	
	private float widthScale = 1;
	
	private float menuDimen = 0;
	private float viewDimen = 0;
	
	private int sidebarWidth = 0;
	private int menuBarWidth = 0;
	
	public SidebarFrameLayout(Context context, AttributeSet attrs) {
		// Delegates to the three-argument constructor first, then reads styleable indices 0, 1 and
		// 2.
		this(context, attrs, 0);
		
		// 加载属性
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SidebarFrameLayout,
				0, 0);
		// The attributes are checked in order and each non-zero one overrides the mode. A view
		// dimension therefore beats a menu dimension, which beats a scale; a scale of exactly 1
		// never selects MODE_SCALE.
		widthScale = array.getFloat(0, 1);
		if (widthScale != 1) {
			mode = MODE_SCALE;
		}
		menuDimen = array.getDimension(1, 0);
		if (menuDimen != 0) {
			mode = MODE_MENU_DIMEN;
		}
		
		viewDimen = array.getDimension(2, 0);
		if (viewDimen != 0) {
			mode = MODE_VIEW_DIMEN;
		}
		
		Logger2.log(logTag, "mWidthScale = " + widthScale + "   mMenuDimen = " + menuDimen
		 + "  mViewDimen = " + viewDimen);
	}
	
	public SidebarFrameLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if (mode == MODE_MENU_DIMEN) {
			// Example: width 1080 and menuDimen 200 give sidebar 880 and menu bar 200. The int
			// cast truncates any fractional part.
			sidebarWidth = (int)(widthSize - menuDimen);
			menuBarWidth = widthSize - sidebarWidth;
		} else if (mode == MODE_SCALE) {
			// Example: scale 0.8 on 1080 gives sidebar 864 and menu bar 216.
			sidebarWidth = (int)(widthSize * widthScale);
			menuBarWidth = widthSize - sidebarWidth;
		} else if (mode == MODE_VIEW_DIMEN) {
			sidebarWidth = (int)viewDimen;
			menuBarWidth = widthSize - sidebarWidth;
		}
		
		// The parent's spec mode is ignored: width is always the computed sidebar width and height
		// is the raw spec size.
		setMeasuredDimension(sidebarWidth, heightSize);
		
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			// If a dimension is 0, neither branch below matches and the spec stays 0, which
			// MeasureSpec reads as UNSPECIFIED with size 0.
			int widthSpec = 0;
			int heightSpec = 0;
			// Positive sizes become EXACTLY, MATCH_PARENT fills the sidebar exactly, and
			// WRAP_CONTENT is capped AT_MOST at the sidebar width. Height follows the same rule
			// against heightSize.
			if (lp.width > 0)
				widthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			else if (lp.width == LayoutParams.MATCH_PARENT)
				widthSpec = MeasureSpec.makeMeasureSpec(sidebarWidth, MeasureSpec.EXACTLY);
			else if (lp.width == LayoutParams.WRAP_CONTENT)
				widthSpec = MeasureSpec.makeMeasureSpec(sidebarWidth, MeasureSpec.AT_MOST);
			
			if (lp.height > 0)
				heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			else if (lp.height == LayoutParams.MATCH_PARENT)
				heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			else if (lp.height == LayoutParams.WRAP_CONTENT)
				heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
			
			child.measure(widthSpec, heightSpec);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Positioning is left to FrameLayout, which uses the child sizes measured above.
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public int getSidebarWidth() {
		return sidebarWidth;
	}
	
	public int getMenuBarWidth() {
		return menuBarWidth;
	}
	
	
}
