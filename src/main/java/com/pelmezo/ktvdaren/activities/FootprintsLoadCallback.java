/*
 * Handles a full reload of the footprints list. When the result is loaded, it recomputes the total
 * unread count, stores it with ImHelper.setMode and broadcasts an unread-count update. When the
 * result is posted, it redraws the list and hides the footer, and then runs any Runnable passed as
 * the first extra argument.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;

import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.database.LocalDataLoader;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;

import java.util.ArrayList;

class FootprintsLoadCallback implements LocalDataLoader.LoadListener<ChatMessage2> {
    final IMFootprintsActivity activity;
    FootprintsLoadCallback(IMFootprintsActivity activity){
        this.activity = activity;
    }
	@Override
	public void onResultLoaded(ArrayList<ChatMessage2> result, Object... os) {
		// 同步总未读消息数并广播
        int unreadTotal = IMDatabaseHelper.getUnreadTotal(activity);
        Intent updates = new Intent(IMService.ACTION_UNREAD_COUNT_UPDATE);
        ImHelper.setMode(unreadTotal);
        activity.sendBroadcast(updates);
	}

	@Override
	public void onResultPosted(ArrayList<ChatMessage2> result, Object... os) {
		// Items are cleared before adding, so the result replaces the list rather than extending
		// it. A null or empty result leaves the list empty.
		activity.adapter.clearItems();
		if (result != null && result.size() > 0) {
			activity.adapter.addItems(result);
		}
		activity.adapter.notifyDataSetChanged();
		activity.footerView.hideAll();
		if(os!=null&&os.length>0){
			Runnable r = (Runnable) os[0];
			if(r!=null){
				r.run();
			}
		}
	}

}
