/*
 * Retries the current records page when the footer is tapped while in status 2.
 */
package com.pelmezo.ktvdaren.intergral;

import android.view.View;

class RecordMoreClickListener implements View.OnClickListener {
	final ReceivedPresentDetailAty owner;
	
	RecordMoreClickListener(ReceivedPresentDetailAty activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
    if(owner.footerView.getStatus() == 2) {
    	owner.loadRecords(owner.page);
    }
	}
}
