/*
 * Shows a success toast when the clear-chat popup is disposed with result -1, the value
 * ClearChatListener passes to dismiss. Every other result is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ClearChatCallback implements CommonPopupWindow.OnDisposeListener {
	final ClearConversationClickListener owner;

	ClearChatCallback(ClearConversationClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onDispose(int result) {
		switch (result) {
		case -1:
			ToastUtils.showShort(owner.holder.adapter.activity,"清空聊天成功!");
			break;
		default:
			break;
		}
		
	}
}
