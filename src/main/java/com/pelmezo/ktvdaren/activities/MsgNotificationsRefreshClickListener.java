/*
 * Footer click handler for the notifications list. Only when the footer status is 2 does it call
 * loadMore and switch the footer to its loading display; any other status is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class MsgNotificationsRefreshClickListener implements View.OnClickListener {

    final MsgNotificationsTabActivity activity;

    MsgNotificationsRefreshClickListener(MsgNotificationsTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.activity.footerView.getStatus()) {
            case 2:
                this.activity.loadMore();
                this.activity.footerView.showLoading();
                break;
            default:
        }
    }


}
