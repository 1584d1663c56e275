/*
 * Builds each expandable row for the family members list. It creates a FamilyExpandItemView,
 * inflates the action panel layout and wires the panel's five buttons to one shared
 * ExpandItemClickListener. The panel is centered at wrap-content size, and the row gets full width
 * with the list item height from dimens. Which buttons are visible is decided later, per row, by
 * FamilyExpandItemView.setPosition.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.CheckableWrapperAdapter;

/**
 * inflate the expand view
 *
 */
class ExpandViewFactory implements CheckableWrapperAdapter.ViewFactory {
    final FamilyMembersActivity activity;

    ExpandViewFactory(FamilyMembersActivity a) {
        activity = a;
    }

    @Override
    public com.pelmezo.ktvdaren.model.MediaController createController() {
        // The item keeps this factory so it can reach the activity's role, adapter and isExpanding
        // flag.
        final FamilyExpandItemView v = new FamilyExpandItemView(this, activity);

        final LayoutInflater inflater = LayoutInflater.from(activity);
        final LinearLayout expandView = (LinearLayout)inflater.inflate(R.layout.familymembers_item_expand, null);
        // One listener serves all five buttons; setPosition later tags each button with its row
        // index.
        final View.OnClickListener listener = new ExpandItemClickListener(this);
        expandView.findViewById(R.id.familymembers_item_recommend).setOnClickListener(listener);
        expandView.findViewById(R.id.familymembers_item_cancle_recommend).setOnClickListener(listener);
        expandView.findViewById(R.id.familymembers_item_set_secondary_chieftain).setOnClickListener(listener);
        expandView.findViewById(R.id.familymembers_item_cancle_secondary_chieftain).setOnClickListener(listener);
        expandView.findViewById(R.id.familymembers_item_delete).setOnClickListener(listener);

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        v.setExpandView(expandView, lp);
        v.setWrappedLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                activity.getResources().getDimensionPixelSize(R.dimen.my_favorate_list_item_height)));

        return v;
    }
}
