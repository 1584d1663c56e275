/*
 * Footer click handler that requests the next page (mode 1) only when the footer reports status 2.
 * Status 0 is handled by automatic loading in onScroll, and other statuses do nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class LoadMoreClickListener implements View.OnClickListener {
    final HotMusicFragment2 fragment;

    LoadMoreClickListener(HotMusicFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (fragment.footerView.getStatus()) {
            case 2:
                fragment.adapter.loadPage(null, 1);
                break;
            default:
                // 不处理
                break;
        }
    }
}
