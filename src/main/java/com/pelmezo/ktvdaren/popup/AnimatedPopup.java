/*
 * Wraps a content view in a full-window FrameLayout layer and drives its show and close
 * animations. The constructors add the content to the layer, make the layer the click target and
 * register this as the window's dismiss listener. Each show method runs initContentView on the
 * first show, shows the window and starts the in animation. close() sets closing and starts the
 * out animation with a PopupCloseListener, which dismisses when the animation ends. Every
 * dismissal, animated or not, comes back through onDismiss, which clears closing and calls
 * onDismissed. closing is package-visible so that listener can check it.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Full-window popup: the content view sits in a dimmed layer at the position its layout params give
 * (bottom sheet, centred dialog, top bar), plays the in animation when shown and the out animation
 * on close(). A tap on the dimmed layer closes it. dismiss() closes at once, without the out
 * animation; either way onDismissed() runs, which tells the PopupCallback.
 */
public class AnimatedPopup extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

	/**
	 * Told when the popup has been dismissed.
	 */
	public interface PopupCallback {
		void onDismiss();
	}

	private final FrameLayout layer;
	private final View content;
	private final Animation inAnimation;
	private final Animation outAnimation;
	private PopupCallback callback;
	private boolean initialized;
	/**
	 * True from the moment close() starts the out animation until the window is dismissed or shown
	 * again.
	 */
	boolean closing;

	/**
	 * @param inAnimRes  anim resource played on show, 0 for none
	 * @param outAnimRes anim resource played on close(), 0 for none
	 */
	public AnimatedPopup(Context context, View contentView, FrameLayout.LayoutParams params,
			int inAnimRes, int outAnimRes) {
		// A resource id of 0 loads no animation and leaves the field null, which skips that
		// animation.
		this(context, contentView, params, load(context, inAnimRes), load(context, outAnimRes));
	}

	public AnimatedPopup(Context context, View contentView, FrameLayout.LayoutParams params,
			Animation inAnimation, Animation outAnimation) {
		super(new FrameLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.layer = (FrameLayout) getContentView();
		this.content = contentView;
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
		// Black at alpha 0x80, half transparent, forms the dimmed layer behind the content.
		layer.setBackgroundColor(0x80000000);
		layer.setOnClickListener(this);
		// The given params place the content inside the full-window layer, for example
		// Gravity.BOTTOM for a bottom sheet.
		layer.addView(contentView, params);
		// A background lets the window close on the back key.
		setBackgroundDrawable(new ColorDrawable(0));
		setOnDismissListener(this);
	}

	private static Animation load(Context context, int animRes) {
		return animRes == 0 ? null : AnimationUtils.loadAnimation(context, animRes);
	}

	/**
	 * Called once, just before the popup is first shown. Subclasses look up and bind their views
	 * here.
	 */
	public void initContentView() {
	}

	/**
	 * Shows over the window of parent; a parent that is in no window yet (such as the content view
	 * itself) stands for the window of the popup's activity.
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		beforeShow();
		super.showAtLocation(windowView(parent), gravity, x, y);
		animateIn();
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		beforeShow();
		super.showAsDropDown(anchor, xoff, yoff);
		animateIn();
	}

	private void beforeShow() {
		// The flag limits initContentView to one call, however often the popup is shown again.
		if (!initialized) {
			initialized = true;
			initContentView();
		}
		// Cleared so that a popup shown again can be closed, even if an earlier close never
		// reached onDismiss.
		closing = false;
	}

	private View windowView(View parent) {
		// A view with no window token is not yet attached to a window. Only an Activity context
		// can supply a decor view to stand in for it; otherwise parent is used as it is.
		if (parent.getWindowToken() == null && layer.getContext() instanceof Activity) {
			return ((Activity) layer.getContext()).getWindow().getDecorView();
		}
		return parent;
	}

	private void animateIn() {
		if (inAnimation != null) {
			content.startAnimation(inAnimation);
		}
	}

	/**
	 * Plays the out animation, then dismisses. Without an out animation it dismisses at once.
	 */
	public void close() {
		// Returns while an out animation is running, so repeated taps do not restart it.
		if (!isShowing() || closing) {
			return;
		}
		if (outAnimation == null) {
			dismiss();
			return;
		}
		closing = true;
		// The listener is set on every close, replacing the one from an earlier close on the same
		// animation object.
		outAnimation.setAnimationListener(new PopupCloseListener(this));
		content.startAnimation(outAnimation);
	}

	/**
	 * Same as close().
	 */
	public void closeWithAnimation() {
		close();
	}

	/**
	 * Same as close().
	 */
	public void hide() {
		close();
	}

	@Override
	public void onClick(View v) {
		if (v == layer) {
			close();
		}
	}

	/**
	 * The window's dismiss listener; runs onDismissed().
	 */
	@Override
	public void onDismiss() {
		// Cleared here too, so a dismiss() during the out animation leaves no stale closing state.
		closing = false;
		onDismissed();
	}

	/**
	 * Runs after the popup has been dismissed; tells the callback.
	 */
	public void onDismissed() {
		if (callback != null) {
			callback.onDismiss();
		}
	}

	public void setPopupCallback(PopupCallback callback) {
		this.callback = callback;
	}

	/**
	 * Same as setPopupCallback.
	 */
	public void setDismissListener(PopupCallback callback) {
		setPopupCallback(callback);
	}

	/**
	 * Same as setPopupCallback.
	 */
	public void setCallback(PopupCallback callback) {
		setPopupCallback(callback);
	}
}
