/*
 * Focus listener that only writes the new focus state to the log under the activity's tag; it
 * changes nothing else.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.Logger2;

class FocusChangeLogger implements View.OnFocusChangeListener {

	final IMGroupMemberSearchActivity activity;

	FocusChangeLogger(IMGroupMemberSearchActivity pActivity) {
		super();
		activity = pActivity;
	}

	@Override
	public void onFocusChange(View v, boolean focus) {
		Logger2.log(activity.logTag, "焦点发生变化 fouch  = " + focus);
	}
}
