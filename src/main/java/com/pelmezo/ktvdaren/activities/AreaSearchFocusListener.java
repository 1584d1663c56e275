/*
 * Logs each focus change of the view it is attached to, tagged with the owning area search
 * activity's logTag; it changes no state.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class AreaSearchFocusListener implements View.OnFocusChangeListener {
	final AreaSearchActivity activity;
	
	AreaSearchFocusListener(AreaSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
        Logger2.log(activity.logTag, "焦点发生变化 fouch  = " + hasFocus);
    }
}
