/*
 * Click handler for a bind button: it passes the entity captured at construction to the adapter
 * activity's onAccountSelected, so each row's listener reports its own account.
 */
package com.pelmezo.ktvdaren.adapter;

import android.view.View;

import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;

class BindAccountClickListener implements View.OnClickListener {
	final ManageUserAccountAdapter adapter;
	final UserInfoEntity entity;

	public BindAccountClickListener(ManageUserAccountAdapter adapter, UserInfoEntity entity) {
		this.adapter = adapter;
		this.entity = entity;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.onAccountSelected(entity);
	}
}
