/*
 * Sends clicks on a FamilyMembersItemView's controls to the hosting FamilyMembersActivity as the
 * clicked control's id plus the row's member. Hosts of any other type ignore the click.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.activities.family.FamilyMembersActivity;

class FamilyMembersClickListener implements View.OnClickListener {
    final FamilyMembersItemView view;

    FamilyMembersClickListener(FamilyMembersItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Context context = view.getContext();
        if(context instanceof FamilyMembersActivity) {
            ((FamilyMembersActivity)context).handleItemAction(v.getId(), view.member);
        }
    }
}
