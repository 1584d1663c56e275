/*
 * Forwards a click on an accompany-class banner to the hosting DiangeTabActivityStyle2 through
 * onAccompanyClassClick, passing the banner's item; in any other context the click does nothing.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.view.View;

import com.pelmezo.ktvdaren.activities.DiangeTabActivityStyle2;

class AccompanyBannerClickListener implements View.OnClickListener {
	final AccompanyClassBannerView view;
	AccompanyBannerClickListener(AccompanyClassBannerView view) {
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		Context context = view.getContext();
		if(context != null && context instanceof DiangeTabActivityStyle2) {
			((DiangeTabActivityStyle2)context).onAccompanyClassClick(view.item);
		}
	}
}
