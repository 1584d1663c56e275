/*
 * Click handler that opens SelectZuopinAty from the outer activity for a result under request code
 * 1. It passes the current user's id, an empty user name and WoStatus 1, then closes the popup if
 * one is present.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmezo.ktvdaren.activities.SelectZuopinAty;
import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;

class SelectWorkClickListener implements View.OnClickListener {

	final FamilyAlbumActivity.TopBarClickListener holder;
	final AnimatedPopup popup;

	SelectWorkClickListener(FamilyAlbumActivity.TopBarClickListener holder, AnimatedPopup popup) {
		this.holder = holder;
		this.popup = popup;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(holder.outer, SelectZuopinAty.class);

		AccountManager manager = AccountManager.getInstance();
		Bundle bundle = new Bundle();
		// The id comes from AccountManager's current user, not from any field of the activity.
		bundle.putInt("UserID", manager.getCurrentUid(holder.outer));
		bundle.putString("UserName", "");
		bundle.putInt("WoStatus", 1);
		intent.putExtras(bundle);
		holder.outer.startActivityForResult(intent, 1);
		if (popup != null) {
			popup.close();
		}
	}

}
