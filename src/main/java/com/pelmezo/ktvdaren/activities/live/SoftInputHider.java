/*
 * Closes the soft input tied to the window of the gift-count field presentNumInput through the
 * activity's InputMethodManager, passing no flags.
 */
package com.pelmezo.ktvdaren.activities.live;

// 收起输入法
class SoftInputHider implements Runnable {
    final LiveRoomAty activity;

    SoftInputHider(LiveRoomAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.inputMethodManager.hideSoftInputFromWindow(activity.presentNumInput.getWindowToken(), 0);
    }
}
