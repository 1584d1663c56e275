/*
 * Bottom bar that slides down out of view and back up with translate animations. menuState holds
 * whether the bar is shown or hidden, and animating must be true for hide and show to act; both
 * methods clear it when they start. forceShow jumps straight to shown and sets animating to true
 * again. All three state changes run under animationLock.
 */
package com.pelmezo.ktvdaren.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class BasicBottomMenubar extends LinearLayout {
	private static final int MENU_SHOWN = 1;
	private static final int MENU_HIDDEN = 0;

	int menuState = MENU_SHOWN;
	/**
	 * True in the idle state; hide and show require it and clear it when they start an animation.
	 */
	boolean animating = true;
	Object animationLock = new Object();
	/**
	 * Distance in pixels that the bar moves down when hidden.
	 */
	final int hiddenOffset;
	private static final String logTag = "BasicBottomMenubarLOG";

	public BasicBottomMenubar(Context context) {
		super(context);
		hiddenOffset = ScreenUtil2.getBottomBarHeight(context);
	}

	public BasicBottomMenubar(Context context, AttributeSet attrs) {
		super(context, attrs);

		hiddenOffset = ScreenUtil2.getBottomBarHeight(context);
	}

	@SuppressLint("NewApi")
	public BasicBottomMenubar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hiddenOffset = ScreenUtil2.getBottomBarHeight(context);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// After layout, a hidden idle bar is moved down by hiddenOffset again; in the shown case
		// the offset is 0.
		if (menuState == MENU_SHOWN && animating)
			offsetTopAndBottom(0);
		else if (menuState == MENU_HIDDEN && animating)
			offsetTopAndBottom(hiddenOffset);
	}

	public void hide() {
		Logger2.log(logTag, "bottomBar hide");
		synchronized (animationLock) {
			if (menuState == MENU_SHOWN && animating) {
				menuState = MENU_HIDDEN;
				animating = false;

				// end any running animations and restore the initial (shown)
				// state
				clearAnimation();
				offsetTopAndBottom(0);

				// Slides the bar down by hiddenOffset over 200 ms; fill-after keeps it drawn there
				// once the animation ends.
				TranslateAnimation slide = new TranslateAnimation(0, 0, 0, hiddenOffset);
				slide.setInterpolator(new AccelerateDecelerateInterpolator());
				slide.setAnimationListener(new MenubarHideListener(this));
				slide.setDuration(200);
				slide.setFillAfter(true);
				startAnimation(slide);
			}
		}
	}

	public void show() {

		synchronized (animationLock) {
			if (menuState == MENU_HIDDEN && animating) {
				menuState = MENU_SHOWN;
				animating = false;

				// end any running animations and restore the initial (hidden)
				// state
				clearAnimation();
				// Moves the bar up by hiddenOffset first, so the animation that starts
				// hiddenOffset lower and ends at 0 over 300 ms shows it rising from the hidden
				// place.
				offsetTopAndBottom(-hiddenOffset);

				TranslateAnimation slide = new TranslateAnimation(0, 0, hiddenOffset, 0);
				slide.setInterpolator(new AccelerateDecelerateInterpolator());
				slide.setDuration(300);
				slide.setAnimationListener(new MenubarShowListener(this));
				startAnimation(slide);
			}
		}
	}

	public void forceShow() {

		synchronized (animationLock) {
			if (menuState == MENU_HIDDEN) {
				menuState = MENU_SHOWN;
				animating = false;

				// get rid of any running animations and set to final position
				clearAnimation();
				// Moves straight up without animating and returns to idle, so a later hide or show
				// is allowed.
				offsetTopAndBottom(-hiddenOffset);
				animating = true;
			}
		}
	}

	/**
	 * Shown and idle count as fully shown.
	 */
	public boolean isFullyShown() {
		return (menuState == MENU_SHOWN && animating);
	}

	public boolean isFullyHidden() {
		return (menuState == MENU_HIDDEN && animating);
	}

	public boolean isHiddenState() {
		return (menuState == MENU_HIDDEN);
	}

	public boolean isHidden() {
		return (menuState == MENU_HIDDEN);
	}
}
