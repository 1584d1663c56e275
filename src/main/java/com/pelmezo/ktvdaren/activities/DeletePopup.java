/*
 * An AnimatedPopup that also keeps a reference to the YidianTabActivity it was built for; the
 * constructor passes every other argument unchanged to the superclass.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DeletePopup extends AnimatedPopup {
	DeletePopup(YidianTabActivity activity, Context context, View contentView,
			FrameLayout.LayoutParams params, int enterResId, int exitResId) {
		super(context, contentView, params, enterResId, exitResId);
		this.activity = activity;
	}

	final YidianTabActivity activity;
}
