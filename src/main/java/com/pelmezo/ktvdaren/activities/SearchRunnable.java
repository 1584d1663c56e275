/*
 * Delayed search action scheduled by the text watcher. It builds the search adapter on first use,
 * with argument 1 in mode 1 and 0 otherwise, then searches by keyword in mode 1 or loads friends
 * in mode 2.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ServiceRequest;

class SearchRunnable implements Runnable {

    final FriendsSearchTabActivity activity;

    private ServiceRequest.RequestHandle pendingTask = null;

    SearchRunnable(FriendsSearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (pendingTask != null) {
            // 如果有未完成的请求，取消
            pendingTask.cancel();
        }
        // The adapter is built only once, so its constructor argument reflects the mode at the
        // first run and later mode switches do not rebuild it.
        if (activity.searchAdapter == null) {
            if (activity.mode == 1) {
                activity.searchAdapter = activity.new SearchResultAdapter(
                        1);
            } else {
                activity.searchAdapter = activity.new SearchResultAdapter(
                        0);
            }
        }
        // Mode 0, set when the field is cleared, starts no query here.
        if (activity.mode == 1) {
            activity.searchAdapter.searchFriends(activity.keyword);
        } else if (activity.mode == 2) {
            activity.searchAdapter.loadFriends(null,
                    0);
        }
    }
}
