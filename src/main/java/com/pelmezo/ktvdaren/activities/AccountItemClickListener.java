/*
 * Handles taps on the account list of ManageUserAccountActivity by mapping the tapped row to a
 * UserInfoEntity from the adapter and acting on the adapter's edit mode. In mode 0 it switches to
 * the account, logs it in again, or sends the user to the login screen. In mode 2 it hands
 * accounts that have no OAuth binding to onAccountSelected. Mode 1 blocks every tap with a toast,
 * and any other mode is ignored.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.OAuthInfoEntity;
import com.pelmezo.ktvdarenlib.util.Logger2;

import java.util.List;

class AccountItemClickListener implements AdapterView.OnItemClickListener {

    final ManageUserAccountActivity activity;

    AccountItemClickListener(ManageUserAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {
        if (activity.adapter.getEditMode() == 1) {
            activity.showToast("请先点击\"完成\",再做其他操作.");
            return;
        }

        List<UserInfoEntity> data = activity.adapter.getUsers();
        if (data == null || data.size() == 0) {
            return;
        }
        Logger2.log("Manager", "position=" + position);
        // List positions include header rows, so they are subtracted. With one header, a tap at
        // position 3 reads data index 2, and a tap on the header gives -1, which the check below
        // drops.
        position -= activity.listView.getHeaderViewsCount();
        if (position < 0 || position >= data.size()) {
            return;
        }

        UserInfoEntity userInfo = data.get(position);
        if (userInfo == null) {
            return;
        }

        switch (activity.adapter.getEditMode()) {
        case 0:
            AccountManager accountManager = AccountManager.getInstance();
            UserInfoEntity currentUserInfo = accountManager
                    .getCurrentUser(activity.getApplicationContext());
            // With no current user the id is 0, so any real account id counts as a different
            // account.
            int currentUserId = currentUserInfo == null ? 0
                    : currentUserInfo.getUserid();

            int userId = userInfo.getUserid();
            // A valid session needs no login. Tapping the account already in use does nothing.
            if (userInfo.isSessionInfoValid()) {
            	if (userId != currentUserId) {
            		accountManager.switchAccount(activity, userId);
                    // The broadcast carries the id of the account being left, not the new one.
                    AccountManager.sendAccountChangedBroadcast(currentUserId);
            	}
            } else {
                // The stored pwd is used as an OAuth token. When it is empty the user must log in
                // again by hand.
                String oauthToken = userInfo.getPwd();
                if (TextUtils.isEmpty(oauthToken)) {
                    // 重新登录
                    Intent loginIntent = new Intent(activity,
                            LoginEntryActivity.class);
                    // The username is preset only for accounts with no OAuth binding.
                    if (!userInfo.hasOAuthBound()) {
                        loginIntent
                                .putExtra("presetusername", userInfo.getUsername());
                    }
                    activity.startActivity(loginIntent);
                } else {
                    new AccountLoginTask(activity, userInfo.getUsername(), oauthToken).startLogin();
                }
            }
            break;

        case 2:
            List<OAuthInfoEntity> oauths = userInfo.getOauth();
            // In mode 2 only accounts with no OAuth entries can be selected; a tap on any other
            // account is ignored.
            if (oauths == null || oauths.size() == 0) {
                activity.onAccountSelected(userInfo);
            }
            break;

        default:
            break;
        }
    }
}
