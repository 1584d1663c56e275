/*
 * Starts a user search for the host's current keyword with mode 0 and no done callback.
 */
package com.pelmezo.ktvdaren.activities;

class SearchLoadTask implements Runnable{
    final SearchPersonActivity hostActivity;

    SearchLoadTask(SearchPersonActivity activity) {
        hostActivity = activity;
    }
    @Override
    public void run() {
        hostActivity.adapter.requestUsers(null, 0, hostActivity.keyword);
    }
}
