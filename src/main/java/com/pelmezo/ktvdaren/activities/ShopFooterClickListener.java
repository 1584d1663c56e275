/*
 * On a footer tap, if activity.footerView reports status 2, shows loading on the tapped footer. It
 * then calls loadData(null, 1) on the keyword adapter when searchMode is 3, and on the area
 * adapter otherwise.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class ShopFooterClickListener implements View.OnClickListener {
    final KtvshopsActivity activity;

    ShopFooterClickListener(KtvshopsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ListFooterLoadView footer = (ListFooterLoadView) v;
        switch (activity.footerView.getStatus()) {
            case 2:
                footer.showLoading();
                if (activity.searchMode == 3) {
                    activity.keywordAdapter.loadData(null, 1);
                } else {
                    activity.areaAdapter.loadData(null, 1);
                }
                break;
            default:
                break;
        }
    }
}
