/*
 * Sends each tap on an expanded member row's buttons to the activity's handleItemAction, together
 * with the view id and the row position.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

/**
 * Shared by the buttons of an expanded member row: the view id names the action and the tag holds
 * the row position that FamilyExpandItemView set.
 */
class ExpandItemClickListener implements View.OnClickListener {
    final ExpandViewFactory factory;

    ExpandItemClickListener(ExpandViewFactory f) {
        factory = f;
    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        // A view without an Integer tag, a null tag included, is ignored, so only buttons that
        // carry a row position reach the activity.
        if (tag instanceof Integer) {
            factory.activity.handleItemAction(v.getId(), (Integer) tag);
        }
    }
}
