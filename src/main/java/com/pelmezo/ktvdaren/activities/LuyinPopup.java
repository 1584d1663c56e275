/*
 * AnimatedPopup subclass that passes content view, layout params and pivot point to its parent and
 * keeps a reference to the recording-tab activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class LuyinPopup extends AnimatedPopup {

	final NewLuyinTabActivity activity;

	LuyinPopup(NewLuyinTabActivity activity, Context context, View contentView, LayoutParams params, int pivotX, int pivotY) {
		super(context, contentView, params, pivotX, pivotY);
		this.activity = activity;
	}
}
