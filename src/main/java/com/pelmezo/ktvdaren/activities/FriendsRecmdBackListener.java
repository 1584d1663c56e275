/*
 * Back button listener for the recommend dialog: if any friend is checked it starts following
 * them, otherwise it closes the dialog at once.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class FriendsRecmdBackListener implements android.view.View.OnClickListener {
    final FriendsRecmdDialogAty activity;

    FriendsRecmdBackListener(FriendsRecmdDialogAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.anyFlagSet()) {
            activity.startFollow();
        } else {
            activity.finish();
        }
    }
}
