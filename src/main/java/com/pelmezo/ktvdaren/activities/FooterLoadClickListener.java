/*
 * Handles clicks on the list footer of ZuopinTabAty: only when the footer status is 2 does it ask
 * the adapter to load songs with type 1 for the activity's user.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FooterLoadClickListener implements View.OnClickListener {

	final ZuopinTabAty activity;

	FooterLoadClickListener(ZuopinTabAty ac) {
		this.activity = ac;
	}

	@Override
	public void onClick(View v) {
		((ListFooterLoadView) v).getStatus();
		int status = activity.footerView.getStatus();
		switch(status) {
		case 2:
			activity.adapter.loadSongs(null, activity.userId, 1);
			break;
		default:break;
		}
	}

}
