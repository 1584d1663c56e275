/*
 * One click listener shared by several views of a NewLuyinItemView. The checkbox sets the entity's
 * selection in NewLuyinTabActivity, the cover image calls the item's updatePlayState, and any
 * other view becomes a menu click with its id, the position and localKey.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.activities.NewLuyinTabActivity;

class LuyinClickListener implements View.OnClickListener {

    private final NewLuyinItemView itemView;

    LuyinClickListener(NewLuyinItemView view) {
        itemView = view;
    }

    @Override
    public void onClick(View v) {
        Context ctx = itemView.getContext();
        if (ctx instanceof NewLuyinTabActivity) {
            // Views are matched by identity, so this listener must be attached to those exact
            // instances.
            if (v == itemView.selectCheckBox) {
                ((NewLuyinTabActivity) ctx).setEntitySelected(itemView.entity, itemView.selectCheckBox.isChecked());
            } else if (v == itemView.coverImage) {
                itemView.updatePlayState();
            } else {
                ((NewLuyinTabActivity) ctx).onItemMenuClick(v.getId(), itemView.position, itemView.localKey);
            }
        }
    }

}
