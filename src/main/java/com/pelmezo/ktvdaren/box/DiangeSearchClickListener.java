package com.pelmezo.ktvdaren.box;

import android.content.Intent;
import android.view.View;

/**
 * Opens the search screen with stb_type 1, first putting the song adapter back on the list.
 */
class DiangeSearchClickListener implements View.OnClickListener{

	final ThunderBoxLKDiangeTabActivity activity;
	
	DiangeSearchClickListener(ThunderBoxLKDiangeTabActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// The song adapter is put back first, so the list shows it again when the user returns
		// from search.
		activity.listView.setAdapter(activity.songAdapter);
		Intent intent = new Intent();
		intent.setClass(activity, ThunderBoxMVSearchActivity.class);
		intent.putExtra("stb_type", 1);
		activity.startActivity(intent);	
	}

}
