/*
 * Handles a choice from the item menu of ThunderBoxLKYiDianTabActivity, acting on the activity's
 * selectedItem through the bridge's callback adapter. The chosen label is looked up in menuTitles
 * to find its key.
 */
package com.pelmezo.ktvdaren.box;

import com.pelmezo.command.CallbackAdapter;
import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.popup.ItemMenuDialog;

import java.util.List;

class YiDianOptionListener implements ItemMenuDialog.ItemSelectListener {

	final ThunderBoxLKYiDianTabActivity activity;
	final List list;

	YiDianOptionListener(ThunderBoxLKYiDianTabActivity activity, List list) {
		this.activity = activity;
		this.list = list;
	}

	@Override
	public void onItemSelected(int id, int position) {
		CharSequence s = (CharSequence) list.get(position);
		// Key 0 calls setRange with the item's order and 0, key 1 calls setLevel with the order,
		// and any other key does nothing; in both handled cases the adapter is refreshed even
		// without a callback adapter.
		switch (activity.menuTitles.keyAt(activity.menuTitles.indexOfValue(s))) {
		case 0: {
			CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
			if (dispatcher != null) {
				dispatcher.setRange(activity.selectedItem.getOrder(), 0);
			}
			activity.adapter.notifyDataSetChanged();
			break;
		}
		case 1: {
			CallbackAdapter dispatcher = ServiceBridge.getInstance(KtvDarenApplication.application).getCallbackAdapter();
			if (dispatcher != null) {
				dispatcher.setLevel(activity.selectedItem.getOrder());
			}
			activity.adapter.notifyDataSetChanged();
			break;
		}
		}
	}
}
