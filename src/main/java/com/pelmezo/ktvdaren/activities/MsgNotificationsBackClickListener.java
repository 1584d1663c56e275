/*
 * Click listener for the notifications screen's back control; a click finishes
 * MsgNotificationsTabActivity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class MsgNotificationsBackClickListener implements View.OnClickListener {

    final MsgNotificationsTabActivity activity;

    MsgNotificationsBackClickListener(MsgNotificationsTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();

    }

}
