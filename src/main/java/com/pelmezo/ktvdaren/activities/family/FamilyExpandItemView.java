/*
 * Row view for the family members list whose expand panel holds the recommend, cancel recommend,
 * set or cancel secondary chieftain, and delete buttons. setPosition tags each button with the row
 * index as an Integer, then shows or hides buttons by the viewer's role and the member's state.
 * The four animation callbacks keep the activity's isExpanding flag true while an expand or
 * collapse runs and false once it ends.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.ExpandableListItemView;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

/**
 * let us set some callback to adjust ui when view closed/opened
 *
 */
class FamilyExpandItemView extends ExpandableListItemView {

    /**
     * Link back to the activity, used for the role, the adapter and recommendation lookups.
     */
    final ExpandViewFactory factory;

    FamilyExpandItemView(ExpandViewFactory f, Context context) {
        super(context);
        factory = f;
    }

    @Override
    public void setPosition(int pos) {
        final View expandView = this.getExpandView();
        
        // The tags are rewritten on every call, so each button carries the position that was bound
        // most recently.
        View v = expandView.findViewById(R.id.familymembers_item_recommend);
        if (v != null) {
            v.setTag(Integer.valueOf(pos));
        }
        
        v = expandView.findViewById(R.id.familymembers_item_cancle_recommend);
        if (v != null) {
            v.setTag(Integer.valueOf(pos));
        }
        
        v = expandView.findViewById(R.id.familymembers_item_set_secondary_chieftain);
        if (v != null) {
            v.setTag(Integer.valueOf(pos));
        }

        v = expandView.findViewById(R.id.familymembers_item_cancle_secondary_chieftain);
        if (v != null) {
            v.setTag(Integer.valueOf(pos));
        }
        
        v = expandView.findViewById(R.id.familymembers_item_delete);
        if (v != null) {
            v.setTag(Integer.valueOf(pos));
        }
        
        // A non-creator sees only the delete button; the four management buttons are hidden
        // whatever the member's state.
        if (factory.activity.userLevel != FamilyAlbumAty.MemberRole.CREATOR) {
            expandView.findViewById(R.id.familymembers_item_recommend).setVisibility(View.GONE);
            expandView.findViewById(R.id.familymembers_item_cancle_recommend).setVisibility(View.GONE);
            expandView.findViewById(R.id.familymembers_item_set_secondary_chieftain).setVisibility(View.GONE);
            expandView.findViewById(R.id.familymembers_item_cancle_secondary_chieftain).setVisibility(View.GONE);
        }
        
        final Object u = factory.activity.membersAdapter.getItem(pos);
        
        // A null item or one that is not a UserSummary leaves the buttons as they were set above.
        if (u != null && u instanceof UserSummary) {
            final UserSummary m = (UserSummary)u;
            // For a creator, exactly one button of each pair is shown: isSelected picks the
            // secondary chieftain pair and isRecommended picks the recommend pair. Example: a
            // member who is selected but not recommended shows cancel secondary chieftain and
            // recommend.
            if (factory.activity.userLevel == FamilyAlbumAty.MemberRole.CREATOR) {
                // hide the secondary_chief item accordingly
                if (m.isSelected()) {
                    expandView.findViewById(R.id.familymembers_item_set_secondary_chieftain).setVisibility(View.GONE);
                    expandView.findViewById(R.id.familymembers_item_cancle_secondary_chieftain).setVisibility(View.VISIBLE);
                } else {
                    expandView.findViewById(R.id.familymembers_item_set_secondary_chieftain).setVisibility(View.VISIBLE);
                    expandView.findViewById(R.id.familymembers_item_cancle_secondary_chieftain).setVisibility(View.GONE);
                }
                
                if (factory.activity.isRecommended(m.getId())) {
                    expandView.findViewById(R.id.familymembers_item_recommend).setVisibility(View.GONE);
                    expandView.findViewById(R.id.familymembers_item_cancle_recommend).setVisibility(View.VISIBLE);
                } else {
                    expandView.findViewById(R.id.familymembers_item_recommend).setVisibility(View.VISIBLE);
                    expandView.findViewById(R.id.familymembers_item_cancle_recommend).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void onCollapseEnded() {
        factory.activity.isExpanding = false;
    }

    /**
     * isExpanding is true only between a Started callback and its matching Ended callback.
     */
    @Override
    protected void onCollapseStarted() {
        factory.activity.isExpanding = true;
    }

    @Override
    protected void onExpandEnded() {
        factory.activity.isExpanding = false;
    }

    @Override
    protected void onExpandStarted() {
        factory.activity.isExpanding = true;
    }
}
