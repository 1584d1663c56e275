/*
 * Forwards a click on a selected-song item to ThunderBoxYiDianAty, passing the clicked view's id
 * and the item's position; in any other context the click is dropped.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.box.ThunderBoxYiDianAty;

class SelectedSongClickListener implements View.OnClickListener {

	final SelectedSongItemView itemView;
	
	SelectedSongClickListener(SelectedSongItemView itemview)
	{
		this.itemView = itemview;
	}
	
	@Override
	public void onClick(View v) {
		Context context = itemView.getContext();
		if(context instanceof ThunderBoxYiDianAty) {
			((ThunderBoxYiDianAty)context).onSongMenuClicked(v.getId(), itemView.position);
		}
	}
}
