/*
 * When the tapped list footer reports status 2, switches it to loading and calls the search
 * adapter's loadPage with a null callback and argument 1; other statuses are ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class SearchFooterClickListener3 implements View.OnClickListener {
    final AccountSearchTabActivity activity;

    SearchFooterClickListener3(AccountSearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListFooterLoadView footer = (ListFooterLoadView) v;
        if (footer.getStatus() == 2) {
            footer.showLoading();
            activity.adapter.loadPage(null, 1);
        }
    }
}
