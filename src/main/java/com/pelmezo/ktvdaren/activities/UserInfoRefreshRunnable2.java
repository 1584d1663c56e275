/*
 * Runnable owned by UserInfoReceiver. It copies the current account from AccountManager back into
 * UserInfoSettingAty's fields.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.accounts.AccountManager;

/**
 * 查询个人信息线程
 */
class UserInfoRefreshRunnable2 implements Runnable {
    final UserInfoSettingAty.UserInfoReceiver parentTask;

    UserInfoRefreshRunnable2(UserInfoSettingAty.UserInfoReceiver parentTask) {
        this.parentTask = parentTask;
    }

    /**
     * Reloads the current user from AccountManager into the activity's fields, then reloads the
     * head image.
     */
    @Override
    public void run() {
        parentTask.settingsActivity.userEntity = AccountManager.getInstance().getCurrentUser(parentTask.settingsActivity);

        // With no current user, the user id, head URL and head image keep their previous values.
        if (parentTask.settingsActivity.userEntity != null) {
            parentTask.settingsActivity.userId = AccountManager.getInstance().getCurrentUid(parentTask.settingsActivity);

            parentTask.settingsActivity.headUrl = parentTask.settingsActivity.userEntity.getUserhead();
            parentTask.settingsActivity.loadHeadImage();//显示新的信息到界面
        }
    }
}
