/*
 * LinearLayout that keeps a reference to its owning PullToRefreshListView; its onLayout only
 * defers to LinearLayout, so layout behaves as in the base class.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.widget.LinearLayout;

class PullToRefreshLayout extends LinearLayout {

    final PullToRefreshListView listView;

    PullToRefreshLayout(PullToRefreshListView listView, Context context) {
        super(context);
        this.listView = listView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
