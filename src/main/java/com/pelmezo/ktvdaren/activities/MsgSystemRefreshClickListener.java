/*
 * Footer click handler for the system messages list. Only when the footer status is 2 does it call
 * loadMore and show the footer's loading display.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class MsgSystemRefreshClickListener implements View.OnClickListener {

    final MsgSystemTabActivity activity;

    MsgSystemRefreshClickListener(MsgSystemTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (this.activity.footerView.getStatus()) {
            case 2:
                this.activity.loadMore();
                this.activity.footerView.showLoading();
                break;
        }

    }
}
