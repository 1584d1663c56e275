/*
 * Listener for loading a further page of notifications that appends the page only when it belongs
 * to the same mode as the list's last item, and updates the footer either way.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class NotificationPageCallback implements LocalDataLoader.LoadListener<ChatMessage2> {

	final IMNotificationActivity activity;
	
	NotificationPageCallback(IMNotificationActivity pActivity) {
		super();
		this.activity = pActivity;
	}

	@Override
	public void onResultPosted(ArrayList<ChatMessage2> data, Object... params) {
		if (data != null && data.size() > 0) {
			int headActType = 0;
			int total = activity.adapter.getCount();
			if (total > 0) {
				// The last item in the adapter decides the mode the new page must match; an empty
				// adapter counts as mode 0.
				ChatMessage2 head = activity.adapter.getItemAt(total - 1);
				if (head != null) {
					headActType = head.getMode();
				}
			}
			// The first extra parameter is the requested mode as an Integer; with none given it is
			// 0.
			int currentActType = params != null && params.length > 0 ? ((Integer)params[0]).intValue() : 0;
			// Example: last item mode 3 and requested mode 3 appends the page; requested mode 1
			// drops it, though the footer is still hidden.
			if (headActType == currentActType) {
				activity.adapter.addItems(data);
				activity.adapter.notifyDataSetChanged();
			}
			activity.footerView.hideAll();
		} else {
			// An empty or null page means nothing more to load.
			activity.footerView.showNoMore();
		}
	}

	@Override
	public void onResultLoaded(ArrayList<ChatMessage2> data, Object... params) {
		activity.updateItemStates(data);
	}
}
