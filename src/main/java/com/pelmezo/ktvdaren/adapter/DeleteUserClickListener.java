/*
 * Delete button handler for one account row: it records an analytics event and shows a confirm
 * dialog, whose positive click, through DeleteConfirmListener, removes currentUserId.
 */
package com.pelmezo.ktvdaren.adapter;

import android.view.View;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwBuilder;

class DeleteUserClickListener implements View.OnClickListener {
	final ManageUserAccountAdapter adapter;
	final int userId;
	int currentUserId;

	DeleteUserClickListener(ManageUserAccountAdapter adapter, final int userId) {
		this.adapter = adapter;
		this.userId = userId;
		// currentUserId starts equal to userId; DeleteConfirmListener reads this mutable field,
		// not userId.
		this.currentUserId = this.userId;
	}

	@Override
	public void onClick(View v) {
		com.umeng.analytics.MobclickAgent.onEvent(adapter.activity, "USERACCOUNT_DELETE");
		new ConfirmPwBuilder(adapter.activity, new DeleteConfirmListener(this))
				.setCancelOnOutside(true).setPositiveText("确定")
				.setNegativeText("取消").setMessage("确定要删除此账户吗？").build().show();
	}
}
