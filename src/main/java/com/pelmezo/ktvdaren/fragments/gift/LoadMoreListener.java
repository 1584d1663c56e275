/*
 * Footer click handler that reloads the fragment's current page only while the footer status is 2,
 * ignoring other clicks.
 */
package com.pelmezo.ktvdaren.fragments.gift;

import android.view.View;

/**
 * 加载更多回调
 */
class LoadMoreListener implements View.OnClickListener {
    final GiftFragment owner;
    LoadMoreListener(GiftFragment owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View v) {
        if (owner.footerView.getStatus() == 2) {
            owner.loadPage(owner.currentPageNumber());
        }
    }
}
