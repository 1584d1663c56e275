package com.pelmezo.ktvdaren.model;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.activities.family.FamilyActivityGroup;

/**
 * Opens the family screen for the family bound to the item view.
 */
class FamilyClickListener implements View.OnClickListener {
    private final MyFamilyWrapperItemView itemView;

    FamilyClickListener(MyFamilyWrapperItemView view) {
        this.itemView = view;
    }

    @Override
    public void onClick(View v) {
        Intent familyIntent = new Intent(itemView.getContext(), FamilyActivityGroup.class);
        // The profile keeps the family id (gid) as its name and the title as its notice.
        FamilyActivityGroup.startFamilyGroup(familyIntent, itemView.family.getName(), itemView.family.getNotice(), false);
        itemView.getContext().startActivity(familyIntent);
    }
}
