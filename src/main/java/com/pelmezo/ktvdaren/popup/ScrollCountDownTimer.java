/*
 * Scrolls the owning popup's list upward on each tick, then jumps to the first row and dismisses
 * the popup. With 600 ms and a 200 ms interval, that is roughly three ticks before onFinish.
 */
package com.pelmezo.ktvdaren.popup;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.CountDownTimer;

import com.pelmezo.ktvdaren.util.ScreenUtil2;

class ScrollCountDownTimer extends CountDownTimer {
	final ArrowClickListener owner;

	ScrollCountDownTimer(ArrowClickListener owner, long millisInFuture, long countDownInterval){
		super(millisInFuture,countDownInterval);
		this.owner = owner;
	}
	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		// smoothScrollByOffset needs API 11, so older versions fall back to scrollBy with the same
		// -200 dp converted to pixels.
		if (Build.VERSION.SDK_INT >= 11) {
			owner.owner.listView.smoothScrollByOffset(ScreenUtil2.dpToPx(owner.owner.context, -200));
		} else {
			owner.owner.listView.scrollBy(0, ScreenUtil2.dpToPx(owner.owner.context, -200));
		}
	}

	@Override
	public void onFinish() {
		owner.owner.listView.setSelection(0);
		owner.owner.dismiss();
	}

}
