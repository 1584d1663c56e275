package com.pelmezo.ktvdaren.box;

import android.view.View;

import com.pelmezo.ktvdaren.model.ListFooterLoadView;

/**
 * Footer tap that loads more songs when the footer is in state 2 or 3.
 */
class FooterLoadClickListener2 implements View.OnClickListener{

	final ThunderBoxLKDiangeTabActivity activity;
	
	FooterLoadClickListener2(ThunderBoxLKDiangeTabActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {

		ListFooterLoadView footerView = (ListFooterLoadView) v;

		int status = footerView.getStatus();

		if (status == 2
				|| status == 3) {
			// Loading footerView尚未处于显示状态时，滚动不能触发onClick事件，导致无法加载，所以做个
			// 判断，如果Y坐标超出List高度，则不执行加载
			if (footerView.getBottom() < activity.listView.getHeight()) {
				return;
			}

			// Shows loading first so a second tap, in a state other than 2 or 3, does not start
			// another request.
			footerView.showLoading();
			ThunderBoxLKDiangeTabActivity.requestMoreSongs(activity,null);
		}

	}

}
