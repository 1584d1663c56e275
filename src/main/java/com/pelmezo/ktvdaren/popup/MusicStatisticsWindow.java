package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Window that forwards an onDismissed from AnimatedPopup to its owner's onCancelled when no
 * button of the owner has answered.
 */
class MusicStatisticsWindow extends AnimatedPopup {
	final MusicStatisticsPopup owner;
	
	MusicStatisticsWindow(MusicStatisticsPopup owner, Context context, View contentView,
			FrameLayout.LayoutParams contentLayout, int popAnimRes, int dismissAnimRes) {
		super(context, contentView, contentLayout, popAnimRes, dismissAnimRes);
		this.owner = owner;
	}	
	
	@Override
	public void onDismissed() {
		super.onDismissed();
		if (!owner.answered) {
			owner.onCancelled();
		}
	}
}
