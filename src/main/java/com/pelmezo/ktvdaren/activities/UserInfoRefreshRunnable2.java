package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;

/**
 * 查询个人信息线程
 */
class UserInfoRefreshRunnable2 implements Runnable {
    final UserInfoSettingAty.LoadUserInfoTask parentTask;

    UserInfoRefreshRunnable2(UserInfoSettingAty.LoadUserInfoTask parentTask) {
        this.parentTask = parentTask;
    }

    /**
     * Reloads the current user from AccountManager into the activity's fields, then redraws the
     * screen.
     */
    @Override
    public void run() {
        parentTask.settingsActivity.userInfo = AccountManager.getInstance().getCurrentUser(parentTask.settingsActivity);

        // With no logged-in user, the previous uid, head and screen contents are left as they
        // were.
        if (parentTask.settingsActivity.userInfo != null) {
            parentTask.settingsActivity.uid = AccountManager.getInstance().getCurrentUid(parentTask.settingsActivity);

            parentTask.settingsActivity.userHead = parentTask.settingsActivity.userInfo.getUserhead();
            // Called only after all three fields are set, so the view reads a consistent user.
            parentTask.settingsActivity.showUserInfo();//显示新的信息到界面
        }
    }
}
