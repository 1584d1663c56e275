/*
 * Animated popup tied to FamilyAlbumAty: each dismiss runs the base dismissal first and then calls
 * the activity's animateBottomBar with false, so closing the popup always drives that animation
 * too.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class AlbumPopupWindow extends AnimatedPopup {
	
	AlbumPopupWindow(FamilyAlbumAty activity, Context context, View popupViewRoot, FrameLayout.LayoutParams params,
			int animIn, int animOut) {
		super(context, popupViewRoot, params, animIn, animOut);
		this.activity = activity;
	}

	final FamilyAlbumAty activity;
	
	@Override
	public void dismiss() {
		super.dismiss();
		activity.animateBottomBar(false);
	}
	
}
