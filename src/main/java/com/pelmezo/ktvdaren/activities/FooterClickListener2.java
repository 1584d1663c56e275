/*
 * Loads more comments when the list footer is tapped while its status is 2, calling loadComments
 * with request type 1, which appends a page, and no callback.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FooterClickListener2 implements View.OnClickListener{

	final PinglunBriefActivity activity;
	FooterClickListener2(PinglunBriefActivity activity){
		this.activity=activity;
	}
	
	@Override
	public void onClick(View v) {
		((ListFooterLoadView) v).getStatus();
		switch (activity.footerView.getStatus()) {
		case 2:
			activity.commentAdapter.loadComments(null, activity.songId, activity.pingLunType, 1);
			break;
		}
	}
}
