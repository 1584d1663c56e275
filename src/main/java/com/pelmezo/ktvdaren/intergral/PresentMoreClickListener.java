/*
 * Retries the current presents page when the footer is tapped while in status 2.
 */
package com.pelmezo.ktvdaren.intergral;

import android.view.View;

class PresentMoreClickListener implements View.OnClickListener {
	final PresentDisplayAty owner;
	
	PresentMoreClickListener(PresentDisplayAty activity) {
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
    if(owner.footerView.getStatus() == 2) {
    	owner.loadPage(owner.getPage());
    }
	}
}
