/*
 * Footer click handler for GiftFragment2 that re-requests the current page, which a failed load
 * leaves unchanged, only when the footer status is 2.
 */
package com.pelmezo.ktvdaren.fragments.gift;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
    final GiftFragment2 fragment;

    LoadMoreClickListener(GiftFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // retry after a failed load
        if (fragment.footerView.getStatus() == 2) {
            fragment.loadGifts(fragment.getPage(), fragment.giftType);
        }
    }
}
