/*
 * Finishes the recommend-more screen when the view this listener is attached to is clicked.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RecommendMoreBackListener implements android.view.View.OnClickListener {

	final RecommendMoreActivity activity;

	RecommendMoreBackListener(final RecommendMoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		activity.finish();
	}

}
