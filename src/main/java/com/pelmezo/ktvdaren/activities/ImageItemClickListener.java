/*
 * Item click handler that forwards every click in the image list to the activity, ignoring
 * position and id.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;
import android.widget.AdapterView;

class ImageItemClickListener implements AdapterView.OnItemClickListener {

	final IMImageViewerAty activity;
	
	ImageItemClickListener(IMImageViewerAty pActivity) {
		super();
		this.activity = pActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.onImageClicked();
	}
}
