/*
 * Click handler shared by the four image views of one recommend row. It maps the clicked view's id
 * to an offset 0 to 3 from the row's startIndex and asks the hosting RecommendTabActivity to open
 * that item along with the row's position.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.RecommendTabActivity;

class RecommendItemClickListener implements View.OnClickListener {

    final RecommendCommonItemView item;

    RecommendItemClickListener(RecommendCommonItemView item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Nothing happens when the view's context is not a RecommendTabActivity itself, and ids
        // other than the four images are ignored.
        if (context != null && context instanceof RecommendTabActivity) {
            RecommendTabActivity activity = (RecommendTabActivity) context;
            switch (v.getId()) {
                // With startIndex 8, img0 opens item 8 and img3 opens item 11.
                case R.id.recommend_common_item_img0:
                    activity.openRecommendItem(item.position, item.startIndex);
                    break;
                case R.id.recommend_common_item_img1:
                    activity.openRecommendItem(item.position, item.startIndex + 1);
                    break;
                case R.id.recommend_common_item_img2:
                    activity.openRecommendItem(item.position, item.startIndex + 2);
                    break;
                case R.id.recommend_common_item_img3:
                    activity.openRecommendItem(item.position, item.startIndex + 3);
                    break;
            }
        }
    }
}
