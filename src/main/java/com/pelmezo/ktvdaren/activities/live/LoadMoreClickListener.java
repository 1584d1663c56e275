/*
 * On a footer click while the footer's status is 2, shows its loading state and reloads the home
 * list with argument 1 and no callback. Clicks in any other status do nothing.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class LoadMoreClickListener implements View.OnClickListener {

    final LiveHomeAty activity;

    LoadMoreClickListener(LiveHomeAty activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ListFooterLoadView lflv = (ListFooterLoadView) view;
        if (lflv.getStatus() == 2) {
            lflv.showLoading();
            this.activity.reloadList(null, 1, true);
        }
    }

}
