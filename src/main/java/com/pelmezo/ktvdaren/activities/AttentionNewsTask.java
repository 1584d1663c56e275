/*
 * Fetches one page of attention news for a user off the UI thread, then rebuilds the activity's
 * list from it. doInBackground passes the first argument, the user id, to loadAttentionNews, which
 * builds the request and lets the activity's parseNewsList do the network call and parsing.
 * onPostExecute hands the result to showAttentionNews on the UI thread. The task reads and writes
 * several activity fields: listAdapter, friendsNewsBar, footerStatusView and footerStatusOnLoad.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.AsyncTask;
import android.view.View;

import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.model.MediaDetail;

import java.util.List;

class AttentionNewsTask extends AsyncTask<Integer, Void, List<MediaDetail>> {

	final NewKongJianTabAty activity;
	AttentionNewsTask(NewKongJianTabAty activity) {
		this.activity = activity;
	}
	protected List<MediaDetail> doInBackground(Integer... args) {
		return loadAttentionNews(args);
	}

	protected void onPostExecute(List<MediaDetail> set) {
		showAttentionNews(set);
	}
	
	protected void onPreExecute() {
		// The return value of hasCachedNews is ignored here; only the call runs before loading
		// starts.
		activity.hasCachedNews();
	}

	protected List<MediaDetail> loadAttentionNews(Integer ...args) {
		String url = ServerUrls.serviceV2Url + "UserMusicService.aspx";
		// The task must be executed with at least one argument, or this throws
		// ArrayIndexOutOfBoundsException on the background thread.
		final int uid = args[0];
		// LastId 0 with PageSize 10 always asks for the first page.
		String[][] reqParams = {
				{"op", "getuserattentionnews"},
				{"UserId", "" + uid},
				{"PageSize", "10"},
				{"LastId", "0"},
		};
		return activity.parseNewsList(url, reqParams);
	}

	protected void showAttentionNews(List<MediaDetail> set) {
		// A null list means the load failed and sets bar status 1. An empty list sets status 3. A
		// non-empty list sets status 2, but only when woStatus is 1.
		if(set != null) {
			if(activity.listAdapter != null) {
				activity.listAdapter.clearItems();
				if(set.size() == 0) {
					activity.friendsNewsBar.setStatus(3);
					activity.listAdapter.notifyDataSetChanged();
				} else {
					if(activity.woStatus == 1) {
						activity.footerStatusView.setStatus(0);
						// The footer is reset to status 0, and it is only made visible while tab 1
						// is showing.
						if(activity.tabIndex == 1) {
							activity.footerStatusView.setVisibility(View.VISIBLE);
						}
						activity.footerStatusOnLoad = 0;
						activity.friendsNewsBar.setStatus(2);
					}
					activity.listAdapter.addItems(set);
					activity.listAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if(activity.listAdapter != null) {
				// On failure the footer is hidden, unless woStatus is 1.
				if(activity.woStatus != 1) {
					activity.footerStatusView.setVisibility(View.GONE);
				}
				activity.listAdapter.clearItems();
				activity.friendsNewsBar.setStatus(1);
				activity.listAdapter.notifyDataSetChanged();
			}
		}
	}
}
