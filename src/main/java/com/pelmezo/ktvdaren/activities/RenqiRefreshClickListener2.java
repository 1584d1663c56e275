/*
 * Footer click handler: when the footer's status is 2 it requests the next page in append mode
 * (1); any other status does nothing.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class RenqiRefreshClickListener2 implements View.OnClickListener {
	
	final LocationRenqiTabActivity activity;

	
	RenqiRefreshClickListener2(LocationRenqiTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
			int status = activity.footerView.getStatus();

			switch (status) {
			case 2:
				activity.adapter.requestPage(null, 1);
				break;
			}
	};
}
