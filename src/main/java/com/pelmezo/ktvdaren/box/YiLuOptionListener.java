/*
 * Handles a choice from the item menu of ThunderBoxLKYiLuTabActivity: the chosen label is mapped
 * back to its key through menuLabels. The selected item is then uploaded, sent to the callback
 * adapter, or offered for deletion in a confirmation popup.
 */
package com.pelmezo.ktvdaren.box;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;

import java.util.List;

class YiLuOptionListener implements ItemMenuDialog.ItemSelectListener {
	final ThunderBoxLKYiLuTabActivity activity;
	final List list;

	YiLuOptionListener(ThunderBoxLKYiLuTabActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void onItemSelected(int id, int position) {
		CharSequence item = (CharSequence) list.get(position);
		// Keys: 0 starts an upload, 1 calls onConnect, 2 calls setVolume with the item's order, 3
		// opens the delete popup; other keys do nothing.
		switch (activity.menuLabels.keyAt(activity.menuLabels.indexOfValue(item))) {
		case 0:
			activity.startUpload(activity.selectedItem);
			break;
		case 2: {
			CallbackAdapter handler = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
			// Unlike case 1, this needs a selected item as well as a callback adapter.
			if (handler != null && activity.selectedItem != null) {
				handler.setVolume(activity.selectedItem.getOrder());
			}
			break;
		}
		case 1: {
			CallbackAdapter handler = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
			if (handler != null) {
				handler.onConnect();
			}
			break;
		}
		case 3:
			// Ask for confirmation before deleting the selected item
			if (activity.selectedItem != null) {
				// The order is read now, so the confirm button acts on this item even if
				// selectedItem changes while the popup is open.
				int itemId = activity.selectedItem.getOrder();
				// Inflated with no parent, so the popup's size and placement come from the params
				// below: full width, content height, bottom gravity.
				LinearLayout view = (LinearLayout) LayoutInflater.from(activity)
						.inflate(R.layout.leike_media_delete_popup, null);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM);
				AnimatedPopup dialog = new AnimatedPopup(activity,view,params,
						R.anim.trans_up_in,R.anim.trans_down_out);
				
				((Button) view.findViewById(R.id.leike_media_bttn_delete))
					.setOnClickListener(new DeleteConfirmClickListener(this, dialog, itemId));
				
				((Button) view.findViewById(R.id.leike_media_bttn_cancel))
					.setOnClickListener(new DeleteCancelClickListener(this, dialog));

				dialog.showAtLocation(activity.getWindow().
						getDecorView(), Gravity.CENTER, 0, 0);
			}
			break;
		}
	}
}
