/*
 * A top bar that slides up out of view and back down by its full height, keeping a shown/hidden
 * state in menuState and an idle flag that blocks a new slide until the current one is over.
 * hideMenubar and showMenubar change both flags under lock and then start a SlideAnimation,
 * passing this view to its listener objects. showMenubarDirectly skips the animation and reports
 * two offsets to positionListener. onLayout moves a hidden bar back up after each layout pass.
 * getMenubarOffset turns the measured child's screen position into a pixel offset from the top of
 * the visible window frame.
 */
package com.pelmezo.ktvdaren.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.AbstractActivityGroup;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class BasicTopMenubar extends LinearLayout {
	// 1 = shown, 0 = hidden
	int menuState = 1;
	boolean idle = true;// 可以接受新Animation。
										// 每个animation对应于两个通知，一个用于通知更新位置，一个用于设置中间状态。
	Object lock = new Object();
	/**
	 * Full top-bar height from ScreenUtil2 and the distance of every slide; each constructor sets
	 * it, as final requires.
	 */
	final int menubarHeight;

	public BasicTopMenubar(Context context) {
		super(context);
		menubarHeight = ScreenUtil2.getTopBarFullHeight(context);
	}

	/**
	 * Child whose screen position getMenubarOffset measures; if it stays 0 (three-argument
	 * constructor), this view is measured instead.
	 */
	private int hideId;
	private int otherId;

	public BasicTopMenubar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.BasicTopMenubar, 0, 0);
		// Indexes 0 and 1 of R.styleable.BasicTopMenubar hold the two required child ids; a
		// missing one throws before recycle.
		hideId = a.getResourceId(0, 0);
		if (hideId == 0) {
			throw new IllegalArgumentException(
					"The mMenubarHideId attribute is required and must refer "
							+ "to a valid child.");
		}
		otherId = a.getResourceId(1,
				0);
		if (otherId == 0) {
			throw new IllegalArgumentException(
					"The mMenubarOtherId attribute is required and must refer "
							+ "to a valid child.");
		}
		a.recycle();
		menubarHeight = ScreenUtil2.getTopBarFullHeight(context);
	}

	@SuppressLint("NewApi")
	public BasicTopMenubar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		menubarHeight = ScreenUtil2.getTopBarFullHeight(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-applies the hidden position after layout by moving the bar up by menubarHeight; an
		// offset of 0 leaves a shown bar where layout put it.
		if (menuState == 1) {
			offsetTopAndBottom(0);
		} else if (menuState == 0) {
			offsetTopAndBottom(-menubarHeight);
		}
	}

	protected AbstractActivityGroup.ActivityChangeListener positionListener;

	public void hideMenubar() {
		Logger2.info("BasicTopMenubarLOG", "topBar hide");
		synchronized (lock) {
			// Runs only from the shown, idle state, so repeated calls during a slide do nothing.
			if (menuState == 1 && idle) {
				menuState = 0;
				idle = false;
				clearAnimation();
				offsetTopAndBottom(0);
				// With a height of 150 the bar slides from 0 to -150 over 200 ms; fillAfter keeps
				// the last frame drawn because the view's real position is not changed here.
				SlideAnimation topbarHome = new SlideAnimation(0, 0, 0,
						-menubarHeight);
				topbarHome.setInterpolator(new AccelerateDecelerateInterpolator());
				topbarHome
						.setAnimationListener(new TopMenubarAnimationListener(this));
				topbarHome.setListener(new MenubarDragListener(this));
				topbarHome.setDuration(200);
				topbarHome.setFillAfter(true);
				startAnimation(topbarHome);
			}
		}
	}

	public void showMenubar() {
		synchronized (lock) {
			if (menuState == 0 && idle) {
				menuState = 1;
				idle = false;
				clearAnimation();
				// Moves the view down by menubarHeight, then starts the slide at -menubarHeight,
				// so drawing begins at the hidden spot and ends at the new position.
				offsetTopAndBottom(menubarHeight);
				SlideAnimation dragleft = new SlideAnimation(0, 0,
						-menubarHeight, 0);
				dragleft.setInterpolator(new AccelerateDecelerateInterpolator());
				dragleft.setDuration(300);
				dragleft.setAnimationListener(new MenubarAnimationListener(this));
				dragleft.setListener(new MenubarFlingListener(this));
				startAnimation(dragleft);
				Logger2.debug("BasicTopMenubarLOG", "setMenuBarAppear:animation started");
			}
		}
	}

	public void showMenubarDirectly() {
		synchronized (lock) {
			// Unlike showMenubar this does not check idle, so it can cut into a running slide.
			if (menuState == 0) {
				menuState = 1;
				Logger2.debug("BasicTopMenubarLOG",
						"setMenuBarAppearDirectly:set menubarhide to false");
				idle = false;
				clearAnimation();
				offsetTopAndBottom(menubarHeight);
				// Both calls run while idle is false, so getMenubarOffset adds offsetY; with
				// location y 0, height 150 and frame top 50 the listener gets -50 first and then
				// 100.
				if (positionListener != null) {
					positionListener.onWindowReady(
							getMenubarOffset(-menubarHeight),
							3);
				}
				if (positionListener != null) {
					positionListener.onWindowReady(getMenubarOffset(0),
							3);
				}
				idle = true;
			}
		}
	}

	/**
	 * Hidden and idle gives 0; shown and idle gives the measured view's top plus menubarHeight
	 * minus the frame top, e.g. 200 + 120 - 40 = 280; mid-slide offsetY is added, so -60 gives
	 * 220.
	 */
	public int getMenubarOffset(float offsetY) {
		final int[] location = new int[2];
		Rect r = new Rect();
		getRootView().getWindowVisibleDisplayFrame(r);
		(hideId != 0 ? findViewById(hideId) : this).getLocationOnScreen(location);
		if (menuState == 0 && idle) {
			return 0;
		} else if (menuState == 1 && idle) {
			return location[1] + menubarHeight - r.top;
		} else {
			return (int) (location[1] + menubarHeight - r.top + offsetY);
		}
	}

	public void setOnMenuBarPositionListener(AbstractActivityGroup.ActivityChangeListener listener) {
		positionListener = listener;
	}

	/**
	 * isMenubarShown and isHidden both return false during a slide, while isHiddenState and
	 * isHiddenNow switch as soon as hideMenubar starts.
	 */
	public boolean isMenubarShown() {
		return (menuState == 1 && idle);
	}

	public boolean isHidden() {
		return (menuState == 0 && idle);
	}

	public boolean isHiddenState() {
		return (menuState == 0);
	}

	public boolean isHiddenNow() {
		return (menuState == 0);
	}
}
