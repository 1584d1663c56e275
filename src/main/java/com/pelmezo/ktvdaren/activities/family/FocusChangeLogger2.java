/*
 * Focus listener that only logs each focus change with its hasFocus value; it changes no view or
 * activity state.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class FocusChangeLogger2 implements View.OnFocusChangeListener {
	
	final FamiliesAty activity;

	FocusChangeLogger2(FamiliesAty activity) {

		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Logger2.log("FamiliesAtyTAG","焦点发生变化 fouch  = "+hasFocus);
	}
	
}
