/*
 * Close button listener that finishes the recommend dialog activity without following any checked
 * friends.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FriendsRecmdCloseListener implements android.view.View.OnClickListener {
    final FriendsRecmdDialogAty activity;

    FriendsRecmdCloseListener(FriendsRecmdDialogAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
