/*
 * Shows the outcome of posting a comment once the loading popup is disposed. Status 1 clears the
 * stored and shown input text and shows a success toast, 5 shows a failure toast and -1 the
 * network error string; other statuses do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class PostResultListener implements CommonPopupWindow.OnDisposeListener{
	final PinglunBriefActivity.SendCommentRunnable owner;
	PostResultListener(PinglunBriefActivity.SendCommentRunnable owner ){
		this.owner=owner;
	}
	@Override
	public void onDispose(int status) {
		switch (status) {
		case 1:
			owner.activity.contentText = "";
			owner.activity.contentEdit.setText(owner.activity.contentText);
			ToastUtils.showShort(owner.activity, "\u8bc4\u8bba\u6210\u529f.");
			break;
		case 5:
			ToastUtils.showShort(owner.activity, "\u8bc4\u8bba\u5931\u8d25.");
			break;
		case -1:
			ToastUtils.showShort(owner.activity, owner.activity.getResources().getString(R.string.network_error));
			break;
		}
	}
}
