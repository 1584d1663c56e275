/*
 * Footer click handler for search results: unless a load is already running, it shows loading and
 * asks the search adapter to load friends with a null callback and the argument 1.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class SearchFooterClickListener2 implements View.OnClickListener {
    final FriendsSearchTabActivity activity;

    SearchFooterClickListener2(FriendsSearchTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListFooterLoadView footer = (ListFooterLoadView) v;
        if (!footer.isLoading()) {
            footer.showLoading();
            activity.searchAdapter.loadFriends(null,
                    1);
        }
    }

}
