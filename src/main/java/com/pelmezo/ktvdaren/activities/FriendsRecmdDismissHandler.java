/*
 * Handler that, for any message whatever its what value, hides the loading view with a null
 * argument and finishes the recommend dialog activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Handler;
import android.os.Message;

class FriendsRecmdDismissHandler extends Handler {
    final FriendsRecmdDialogAty activity;

    FriendsRecmdDismissHandler(FriendsRecmdDialogAty activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.hideLoading(null);
        activity.finish();
    }
}
