/*
 * Click listener that finishes the ShakeSongActivity it was given, closing that screen.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class ShakeSongCloseListener implements View.OnClickListener {

	final ShakeSongActivity activity;

	ShakeSongCloseListener(ShakeSongActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
