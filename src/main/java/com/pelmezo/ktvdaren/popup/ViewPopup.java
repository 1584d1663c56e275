/*
 * Adds the view to a full-window FrameLayout layer and listens for taps on that layer.
 * show(gravity) places the window over the decor view of the activity given as context, and
 * setCancelOnOutside decides whether a tap on the layer dismisses it.
 */
package com.pelmezo.ktvdaren.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Shows a view over a dimmed layer that fills the activity's window. The view keeps its own
 * FrameLayout.LayoutParams (size and gravity); a tap on the layer closes the popup unless
 * setCancelOnOutside(false) was called.
 */
class ViewPopup extends PopupWindow implements View.OnClickListener {
	private final Context context;
	private final FrameLayout layer;
	private boolean cancelOnOutside = true;

	ViewPopup(Context context, View view) {
		super(new FrameLayout(context), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		this.layer = (FrameLayout) getContentView();
		layer.setBackgroundColor(0x80000000);
		layer.setOnClickListener(this);
		// Taps on the view itself must not reach the layer.
		view.setClickable(true);
		// Added without params, so the view's own layout params decide its size and place in the
		// layer.
		layer.addView(view);
		// The transparent background lets the back key dismiss this focusable window, even when
		// cancelOnOutside is false.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	void setCancelOnOutside(boolean cancel) {
		this.cancelOnOutside = cancel;
	}

	@Override
	public void onClick(View v) {
		if (v == layer && cancelOnOutside) {
			dismiss();
		}
	}

	/**
	 * Shows over the window of the activity the popup was made with.
	 */
	void show(int gravity) {
		// The context must be an Activity; any other context fails the cast.
		showAtLocation(((Activity) context).getWindow().getDecorView(), gravity, 0, 0);
	}

	/**
	 * Same as show(gravity).
	 */
	void showAtGravity(int gravity) {
		show(gravity);
	}
}
