/*
 * Handles the confirm button of the delete popup: it closes the popup and passes the item id
 * captured when the popup was built to the bridge's callback adapter.
 */
package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;

class DeleteConfirmClickListener implements View.OnClickListener {

	final YiLuOptionListener parent;
	final AnimatedPopup dialog;
	final int songId;

	DeleteConfirmClickListener(YiLuOptionListener parent, AnimatedPopup dialog, int songId) {
		this.parent = parent;
		this.dialog = dialog;
		this.songId = songId;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
		// With no callback adapter the popup still closes but nothing is sent.
		if (dispatcher != null) {
			dispatcher.setMode(songId);
		}
	}
}
