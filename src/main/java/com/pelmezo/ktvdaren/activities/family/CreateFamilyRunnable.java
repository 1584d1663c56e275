/*
 * Creates a family on a worker thread from the name typed into the creation popup and, on success,
 * records it in every place the app keeps it. ImClient.createGroup writes the new family number
 * into the one-element array. Only a zero result together with a non-null number counts as
 * success. Success then updates the hosting activity, the IM contact table, the saved current user
 * and a broadcast, and opens FamilyActivityGroup for the new family. A null name is replaced by an
 * empty string at each use.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.content.Intent;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.message.FamilyMessage;
import com.pelmezo.ktvdarenlib.model.message.MessageFactory2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Calendar;

/**
 * 创建家族
 */
class CreateFamilyRunnable implements Runnable {

    /**
     * The popup that started this runnable. Every result is applied to its owner's activity.
     */
    final CreateFamilyTask owner;
    final String familyName;

    CreateFamilyRunnable(CreateFamilyTask task, String name) {
        this.owner = task;
        familyName = name;
    }

    @Override
    public void run() {
        // Any exception is only printed, so a failure thrown here shows no toast.
        try {
            // 由 createGroup 写入新家族的编号
            String[] familyNo = new String[1];
            int result = ImClient.getInstance().createGroup(
                    (familyName == null) ? "" : familyName,
                    "",
                    familyNo,
                    2);
            if (result == 0 && null != familyNo[0]) {
                ToastUtils.showShort(owner.owner.activity, "创建家族成功");
                owner.owner.activity.insertFamilyInfo(familyNo[0], 1);
                FamilyMessage message = (FamilyMessage) MessageFactory2
                        .create(0,
                                6,
                                familyNo[0],
                                null,
                                0.0);
                IMDatabaseHelper.saveContact(owner.owner.activity,
                        6, familyNo[0],
                        "",
                        (familyName == null) ? "" : familyName, message.toJson(), "", Calendar.getInstance()
                                .getTimeInMillis());
                // The activity fields are set before the account update because the saved user
                // copies its family number and name from them.
                owner.owner.activity.familyNo = familyNo[0];
                owner.owner.activity.familyName = (familyName == null) ? "" : familyName;
                AccountManager manager = AccountManager.getInstance();
                UserInfoEntity curUser = manager.getCurrentUser(owner.owner.activity);
                curUser.setFamilyNo(owner.owner.activity.familyNo);
                curUser.setFamilyName(owner.owner.activity.familyName);
                manager.saveCurrentUser(owner.owner.activity);
                BroadCastServer.handler.sendEmptyMessage(31);
                Intent intent = new Intent(owner.owner.activity, FamilyActivityGroup.class);
                FamilyActivityGroup.startFamilyGroup(intent, familyNo[0], familyName == null ? "" : familyName, true);
                owner.owner.activity.startActivity(intent);
            } else if (result == 66084) {
                // Result 66084 is the only failure with its own message, which asks the user to
                // leave their current family first.
                ToastUtils.showShort(owner.owner.activity, "亲，您已在家族中，请先退出家族再创建");
            } else {
                ToastUtils.showShort(owner.owner.activity, "创建家族失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
