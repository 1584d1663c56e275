/*
 * Adds a user who asked to join a family to its IM group off the main thread, reporting the result
 * through runnables posted to the main handler. checkMembership picks the path: -1 and 2 post
 * failures, 1 calls joinGroup for userId, 0 goes straight to success, and other values end the
 * thread. On success, the family's join requests from this user are updated in the adapter under
 * its lock, and OperationSuccessRunnable then redraws the list.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.FamilyJoinRequest;

import java.util.List;

class FamilyOperationThread extends Thread {
    final IMNotificationActivity activity;
    final int requestType;
    final String familyId;
    final String userId;
    final String familyName;

    FamilyOperationThread(IMNotificationActivity activity, int requestType, String familyId,
                          String userId, String familyName) {
        this.activity = activity;
        this.requestType = requestType;
        this.familyId = familyId;
        this.userId = userId;
        this.familyName = familyName;
    }

    @Override
    public void run() {
        int resultCode;
        switch (FamilyHelper.checkMembership(requestType, familyId)) {
            case -1:
                CacheImageUtil.getMainHandler().post(new OperationFailRunnable(this));
                return;
            case 1:
                resultCode = 0;

                // With a null userId, resultCode stays 0 but no join happens, so the code below
                // posts the retry message.
                if (userId != null) {
                    resultCode = ImClient.getInstance().joinGroup(userId, familyId, false);
                    if (resultCode == 0) {
                        break;
                    }
                }
                // 66084 maps to the user-in-another-family message, 66081 to the member-limit
                // message, and any other code to retry.
                if (resultCode == 66084) {
                    CacheImageUtil.getMainHandler().post(new OperationInOtherFamilyAltRunnable(this));
                } else if (resultCode == 66081) {
                    CacheImageUtil.getMainHandler().post(new OperationMemberLimitRunnable(this));
                } else {
                    CacheImageUtil.getMainHandler().post(new OperationRetryRunnable(this));
                }
                return;
            case 0:
                break;
            case 2:
                CacheImageUtil.getMainHandler().post(new OperationInOtherFamilyRunnable(this));
                return;
            // Any other result returns without posting a runnable.
            default:
                return;
        }

        // 标记已处理的入族申请
        synchronized (activity.adapter) {
            // A null userId, possible when reaching this point through case 0, matches no
            // join request.
            List<ChatMessage2> data = activity.adapter.items;
            if (data != null) {
                // A request matches only when its value equals familyId and its text equals
                // userId; each match gets a member count of 1.
                for (ChatMessage2 message:data) {
                    if (message != null) {
                        if (message instanceof FamilyJoinRequest
                                && familyId.equals(((FamilyJoinRequest) message).getValue())
                                && userId != null && userId.equals(message.getText())) {
                            ((FamilyJoinRequest)message).setMemberCount(1);
                        }
                    }
                }
            }
        }

        Runnable r = new OperationSuccessRunnable(this);
        CacheImageUtil.getMainHandler().post(r);
    }
}
