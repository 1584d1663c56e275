/*
 * Animated popup for the tone controller that unregisters the controller from STBSession session
 * events when it is dismissed.
 */
package com.pelmezo.ktvdaren.box;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class TonePopupWindow extends AnimatedPopup {

	final TonePopupController owner;
	
	TonePopupWindow(TonePopupController controller, Context context, View contentView, FrameLayout.LayoutParams params,
			int animatorIn, int animatorOut) {
		super(context, contentView, params, animatorIn, animatorOut);
		this.owner = controller;
	}

	@Override
	public void dismiss() {
		// The window closes first, then the controller stops getting session updates. With no
		// session there is nothing to unregister.
		super.dismiss();
		STBSession ctrl = STBSession.getInstance();
		if(ctrl!=null){
			STBSession.removeListener(ctrl, owner);
		}
	}

}
