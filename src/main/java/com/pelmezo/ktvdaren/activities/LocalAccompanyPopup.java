/*
 * Animated popup for the local accompaniment screen that keeps a reference to its activity and
 * passes every other argument unchanged to AnimatedPopup.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class LocalAccompanyPopup extends AnimatedPopup {
	final LocalAccompanyActivity activity;
	LocalAccompanyPopup(LocalAccompanyActivity activity, Context context,
			View container, FrameLayout.LayoutParams params, int animation,
			int screenHeight) {
		super(context, container, params, animation, screenHeight);
		this.activity = activity;
	}

}
