/*
 * Footer click handler that switches the footer to its loading display only when its status is 2;
 * any other status ignores the click.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * when click on list footer
 *
 */
class LoadMoreClickListener3 implements View.OnClickListener {
    final FamilyMembersActivity activity;

    LoadMoreClickListener3(FamilyMembersActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // The cast assumes this listener is set only on a ListFooterLoadView.
        final ListFooterLoadView footer = (ListFooterLoadView)v;
        if (footer.getStatus() == 2) {
            footer.showLoading();
        }
    }
}
