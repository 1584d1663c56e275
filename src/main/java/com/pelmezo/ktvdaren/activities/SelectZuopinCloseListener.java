/*
 * Click handler that simply finishes the works selection activity.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class SelectZuopinCloseListener implements View.OnClickListener {

	final SelectZuopinAty activity;

	SelectZuopinCloseListener(SelectZuopinAty activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
