/*
 * Opens a live room when one of the two images in a home list item is clicked, mapping the clicked
 * view id to slot 0 or 1 of the item's entities array and passing that entity to the hosting
 * LiveHomeAty.
 */
package com.pelmezo.ktvdaren.model.live;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.LiveHomeAty;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

class LiveHomeItemClickListener implements View.OnClickListener {

	final LiveHomeItemView itemView;
	
	LiveHomeItemClickListener(LiveHomeItemView view) {
		itemView = view;
	}
	
	@Override
	public void onClick(View view) {
		LiveHomeEntity entity = null;
		switch (view.getId()) {
			case R.id.live_home_item_image0:
				entity = itemView.entities[0];
				break;
			case R.id.live_home_item_image1:
				entity = itemView.entities[1];
				break;
		}
		
		Context context = itemView.getContext();
		// Only a LiveHomeAty host can enter rooms; any other context ignores the click.
		if (context != null && context instanceof LiveHomeAty) {
			LiveHomeAty parent = (LiveHomeAty) context;
			parent.enterRoom(entity);
		}
	}
	
}
