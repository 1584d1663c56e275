/*
 * Click handler for the scroll arrow. When the owner has a list, it starts a 600 ms timer that
 * ticks every 200 ms and scrolls the list upward.
 */
package com.pelmezo.ktvdaren.popup;

import android.view.View;

class ArrowClickListener implements View.OnClickListener {
	final ScrollArrowPopup owner;

	ArrowClickListener(ScrollArrowPopup owner){
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		if (owner.listView != null) {
			new ScrollCountDownTimer(this, 600, 200).start();
		}
	}

}
