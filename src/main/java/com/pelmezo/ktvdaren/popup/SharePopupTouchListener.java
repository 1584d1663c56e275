package com.pelmezo.ktvdaren.popup;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class SharePopupTouchListener implements OnTouchListener {
    final ShareDialog owner;

     SharePopupTouchListener(ShareDialog shareDialog) {
	            owner = shareDialog;
	 }


	/**
	 * Releasing a touch above the container's top dismisses a cancelable sheet. Every touch is
	 * consumed, so none pass through.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		final int top = owner.container.getTop();
		final int y = (int) event.getY();
		
		if(event.getAction() == MotionEvent.ACTION_UP){
			if(y<top && owner.cancelable){
				owner.dismiss();
			}
		}
		return true;
	}
}
