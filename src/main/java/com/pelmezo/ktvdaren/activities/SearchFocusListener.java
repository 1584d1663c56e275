/*
 * Focus listener for the search field that only writes a debug log line with the new focus state;
 * it changes nothing in the activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class SearchFocusListener implements View.OnFocusChangeListener {
    final FriendsSearchTabActivity activity;

    SearchFocusListener(FriendsSearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger2.debug("FriendSearchTabActivity", "焦点发生变化 fouch  = "
                + hasFocus);
    }
}
