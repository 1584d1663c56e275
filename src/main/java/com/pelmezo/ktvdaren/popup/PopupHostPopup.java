/*
 * An AnimatedPopup that tells the PopupHost that created it when it has been dismissed, after the
 * base dismissal handling has run.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 包装展示器
 */
class PopupHostPopup extends AnimatedPopup {

	final PopupHost owner;
	PopupHostPopup(PopupHost host, Context context, View contentView,
			FrameLayout.LayoutParams params, int animationIn, int animationOut) {
		super(context, contentView, params, animationIn, animationOut);
		this.owner = host;
	}

	@Override
	public void onDismissed() {
		super.onDismissed();
		owner.onPopupDismissed();
	}
}
