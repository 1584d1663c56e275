/*
 * Reacts to the outcome code from the reply popup. 1 clears the stored and visible input and
 * confirms the reply, -1 shows the network error text, -2 shows a failure toast, and other codes
 * do nothing.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ReplyResultCallback implements CommonPopupWindow.OnDisposeListener {
	
	final BBSMessageActivity.SendReplyTask parent;
	
	ReplyResultCallback(BBSMessageActivity.SendReplyTask parent) {
		this.parent = parent;
	}

	@Override
	public void onDispose(int what) {

		switch (what) {
		case 1:

			// inputText is reset before setText. A watcher that compares against it, as
			// MessageInputWatcher does, then sees the empty text as no change.
			parent.activity.inputText = "";

			parent.activity.contentEdit.setText(parent.activity.inputText);

			ToastUtils.showShort(parent.activity, "帖子回复成功.");

			break;

		case -1:
			ToastUtils.showShort(parent.activity, parent.activity.getResources().getString(R.string.network_error));
			break;

		case -2:
			ToastUtils.showShort(parent.activity, "帖子回复失败.");
			break;
		}
	}
}
