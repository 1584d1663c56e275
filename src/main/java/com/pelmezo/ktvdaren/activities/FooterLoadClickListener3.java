/*
 * Footer click handler: a tap reloads only when the footer status is 2, showing its spinner and
 * calling loadData(null, 0).
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

class FooterLoadClickListener3 implements View.OnClickListener {

	final DataListTabActivity activity;

	FooterLoadClickListener3(DataListTabActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View view) {
		ListFooterLoadView lflv = (ListFooterLoadView) view;
		if (lflv.getStatus() == 2) {
			lflv.showLoading();
			activity.loadData(null, 0);
		}
	}

}
