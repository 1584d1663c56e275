/*
 * Dispatches on the tapped view's id, and the owner's pendingActionId chooses between the use and
 * give paths. It debounces with owner.lastTickTime on the uptime clock. It reads and writes the
 * owner's giftCount, bestowalCount, musicId and count label, and starts the pickers for a result
 * that the owner receives.
 */
package com.pelmezo.ktvdaren.intergral;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.SelectZuopinAty;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

/**
 * Taps on the gift panel. The target opens the song picker (use, request 1) or the friend picker
 * (bestowal, request 0); the two small buttons lower and raise the count to give; confirm uses or
 * gives, cancel closes the panel. Taps within 500 ms of the last one are ignored.
 */
class PanelClickListener implements View.OnClickListener {
	final IntegralReciveDetailAty owner;

	PanelClickListener(IntegralReciveDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		// uptimeMillis doesn't jump with the wall clock, so the 500 ms window holds even if the
		// time is changed; a skipped tap doesn't move lastTickTime.
		if (now - owner.lastTickTime < 500) {
			return;
		}
		owner.lastTickTime = now;
		switch (v.getId()) {
		case R.id.topid:
			// A tap on the panel itself only closes the keyboard; it does not reach the frame.
			owner.hideKeyboard();
			break;
		case R.id.arr_1_3:
			// The count never goes below 1 here.
			if (owner.giftCount > 1) {
				owner.giftCount--;
			}
			// The label shows the lower of the count and bestowalCount; with count 4 and limit 3
			// it shows 3.
			owner.panelArr11Text.setText("" + Math.min(owner.bestowalCount, owner.giftCount));
			break;
		case R.id.arr_1_4:
			if (owner.giftCount < owner.bestowalCount) {
				owner.giftCount++;
			}
			owner.panelArr11Text.setText("" + Math.min(owner.bestowalCount, owner.giftCount));
			break;
		case R.id.arr_2_1:
			if (owner.pendingActionId == R.id.use) {
				Intent songIntent = new Intent(owner, SelectZuopinAty.class);
				Bundle bundle = new Bundle();
				bundle.putInt("UserID", AccountManager.getInstance().getCurrentUid(owner));
				bundle.putString("UserName", "");
				bundle.putInt("WoStatus", 1);
				songIntent.putExtras(bundle);
				owner.startActivityForResult(songIntent, 1);
			} else {
				owner.startActivityForResult(new Intent(owner, SelectFriendToGiveAty.class), 0);
			}
			break;
		case R.id.arr_4_0:
			owner.hidePopup();
			break;
		case R.id.arr_4_1:
			if (owner.pendingActionId == R.id.use) {
				// musicId "0" is treated as no song picked yet.
				if ("0".equals(owner.musicId)) {
					ToastUtils.showShort(owner, "请选择歌曲");
					break;
				}
				if (owner.giftCount <= 0) {
					ToastUtils.showShort(owner, "使用的数量不可为空");
					break;
				}
				owner.requestGiftUsage();
			} else {
				// The give path's checks are left to submitBestowal.
				owner.submitBestowal();
			}
			break;
		}
	}
}
