/*
 * A click on "more" starts FamilyAlbumActivity. It passes the item view's userCryptId, userName
 * and albumListener fields as the extras "familyid", "familyname" and "Level", and uses that
 * view's context.
 */
package com.pelmezo.ktvdaren.model.family;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.activities.family.FamilyAlbumActivity;

/**
 * "More" on the home page's album row opens the family's whole song album, with the viewer's role.
 */
class AlbumMoreClickListener implements View.OnClickListener {

	final FamilyHomeAlbumItemView itemView;

	AlbumMoreClickListener(FamilyHomeAlbumItemView itemView) {
		this.itemView = itemView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(itemView.context, FamilyAlbumActivity.class);
		intent.putExtra("familyid", itemView.userCryptId);
		intent.putExtra("familyname", itemView.userName);
		intent.putExtra("Level", itemView.albumListener);
		itemView.context.startActivity(intent);
	}
}
