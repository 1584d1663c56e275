/*
 * A click on "more" starts FamilyMembersActivity. It passes the item view's userCryptId, userName
 * and albumListener fields as the extras "familyid", "familyname" and "Level", and uses that
 * view's context.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.activities.family.FamilyMembersActivity;

/**
 * "More" on the home page's member row opens the family's member list, with the viewer's role.
 */
class MemberMoreClickListener implements View.OnClickListener {

	final FamilyHomeMemberItemView itemView;

	MemberMoreClickListener(FamilyHomeMemberItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(itemView.context, FamilyMembersActivity.class);
		intent.putExtra("familyid", itemView.userCryptId);
		intent.putExtra("familyname", itemView.userName);
		intent.putExtra("Level", itemView.albumListener);
		itemView.context.startActivity(intent);
	}
}
