/*
 * An AnimatedPopup for ResetPwdMailDialog that calls the dialog's onPopupShown hook after the base
 * dismissal handling, so the dialog learns that the popup closed.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

class ResetPwdMailPopup extends AnimatedPopup{

	final ResetPwdMailDialog owner;

	ResetPwdMailPopup(ResetPwdMailDialog dialog, Context context, View contentView,
			FrameLayout.LayoutParams params, int animationIn, int animationOut) {
		super(context, contentView, params, animationIn, animationOut);
		this.owner = dialog;
	}

	@Override
	public void onDismissed() {
		super.onDismissed();
		owner.onPopupShown();
	}
}
