/*
 * Appends a further page of footprint messages to the activity's adapter, or shows the footer's
 * no-more state when the page is null or empty.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class FootprintsPageCallback implements LocalDataLoader.LoadListener<ChatMessage2> {
    final IMFootprintsActivity activity;
    FootprintsPageCallback(IMFootprintsActivity activity){
        this.activity = activity;
    }
	@Override
	public void onResultLoaded(ArrayList<ChatMessage2> result, Object... os) {
	}

	@Override
	public void onResultPosted(ArrayList<ChatMessage2> result, Object... os) {
		if (result != null && result.size() > 0) {
			int latestMode = 0;
			if (activity.adapter.getCount() > 0) {
				ChatMessage2 msg = activity.adapter.getItemAt(activity.adapter.getCount() - 1).getMessage();
                if (msg != null) {
                    latestMode = msg.getMode();
                }
			}
			// The first extra argument carries the mode the page was queried with. Without one,
			// mode 0 is assumed, which also matches an empty adapter.
			int queryMode = 0;
			if (os != null && os.length > 0) {
				queryMode = (Integer) os[0];
			}
			// 只追加与当前列表末尾相衔接的结果
			if (latestMode == queryMode) {
				activity.adapter.addItems(result);
				activity.adapter.notifyDataSetChanged();
			}
			// The footer is hidden even when a page is dropped. For example, if the last item has
			// mode 1 and the page was queried with mode 0, nothing is added.
			activity.footerView.hideAll();

		} else {
			activity.footerView.showNoMore();
		}
	}

}
