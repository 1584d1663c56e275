/*
 * Logs each focus gain or loss of the view it is attached to, under the activity's log tag,
 * without changing any state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class KtvshopsFocusListener implements android.view.View.OnFocusChangeListener {
	final KtvshopsActivity activity;

	KtvshopsFocusListener(KtvshopsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean fouch) {
		Logger2.log("KtvshopsActivityLOG", "焦点发生变化 fouch  = " + fouch);
	}
}
