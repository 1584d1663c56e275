/*
 * Removes the current user from the family through ImClient. On success it clears the family from
 * the saved account, broadcasts the change and closes the activity with result 3.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class QuitFamilyTask implements Runnable {
    final FamilyDissolveManageAty owner;

    QuitFamilyTask(FamilyDissolveManageAty familyDissolveManageAty) {
        this.owner = familyDissolveManageAty;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Only a return of 0 counts as success. Failure shows a toast and leaves the account and
        // the activity as they were.
        if (ImClient.getInstance().quitGroup(this.owner.currentUserId, this.owner.familyId) == 0) {
            ToastUtils.showShort(this.owner.getBaseContext(), "退出家族成功");
            AccountManager accountManager = AccountManager.getInstance();
            UserInfoEntity currentUser = accountManager.getCurrentUser(this.owner);
            // The family number and name are cleared on the current user and saved before message
            // 31 goes out and the activity finishes.
            currentUser.setFamilyNo(null);
            currentUser.setFamilyName(null);
            accountManager.saveCurrentUser(this.owner);
            BroadCastServer.handler.sendEmptyMessage(31);
            this.owner.setResult(3);
            this.owner.finish();
            return;
        }
        ToastUtils.showShort(this.owner.getBaseContext(), "退出家族失败");
    }
}
