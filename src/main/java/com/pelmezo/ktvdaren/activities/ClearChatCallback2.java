/*
 * Shows a success toast when the clear-chat popup closes with the positive button; every other
 * dismissal code does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;

import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class ClearChatCallback2 implements CommonPopupWindow.OnDisposeListener {
    final IMChatsActivity.OperateClickListener owner;
    ClearChatCallback2(IMChatsActivity.OperateClickListener owner){
        this.owner = owner;
    }
	@Override
	public void onDispose(int which) {
		switch (which) {
        case Dialog.BUTTON_POSITIVE:
            // The owning listener's activity supplies the context for the toast.
            ToastUtils.showShort(owner.activity, "清空聊天成功!");
            break;
        default:
            break;
        }
    }

}
