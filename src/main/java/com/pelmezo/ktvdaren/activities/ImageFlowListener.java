/*
 * Page-switch listener for the image viewer that logs the shown picture's remote URL and updates
 * the page indicator.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.model.ViewFlow;

class ImageFlowListener implements ViewFlow.ViewSwitchListener {

	final IMImageViewerAty activity;
	
	ImageFlowListener(IMImageViewerAty pActivity) {
		super();
		this.activity = pActivity;
	}

	@Override
	public void onSwitched(View imageView, int position) {
        // The position must be a valid index into imageItems, which ImageListCallback keeps in the
        // same order as imageUrls.
        Log.d("ViewFlow2", "remoteURL = " + activity.imageItems.get(position).getRemoteUrl());

        // The total passed is the URL count, which ImageListCallback builds with one entry per
        // image.
        activity.showPageIndicator(position, activity.imageUrls.size());
	}
}
