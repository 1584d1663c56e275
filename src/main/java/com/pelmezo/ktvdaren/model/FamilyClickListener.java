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
        // Passes the bound family's id and name into the intent before it is started.
        FamilyActivityGroup.startFamilyGroup(familyIntent, itemView.family.getId(), itemView.family.getName(), false);
        itemView.getContext().startActivity(familyIntent);
    }
}
