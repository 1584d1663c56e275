/*
 * Click handler for the friends news footer: when the footer's status is 2, it shows loading and
 * requests the next 20 news items after the activity's last id, with no callback.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FriendsNewsFooterClickListener implements View.OnClickListener {
    final FriendsLatestNewsAty activity;

    FriendsNewsFooterClickListener(FriendsLatestNewsAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListFooterLoadView footer = (ListFooterLoadView) v;
        if (footer.getStatus() == 2) {
            footer.showLoading();
            activity.requestNews(null, activity.getLastId(),
                    20);
        }
    }

}
