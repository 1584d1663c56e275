/*
 * Accepts a family invite off the main thread and reports the result through runnables posted to
 * the main handler. FamilyHelper.checkMembership picks the path: -1 and 2 post failure messages, 1
 * means the current user must still join the IM group, 0 skips the join, and other values end the
 * thread. After a successful join, or after result 0, the matching invites in the adapter are
 * updated under the adapter's lock, and FamilyJoinSuccessRunnable then redraws the list.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.FamilyInvite;

import java.util.List;

class FamilyJoinThread extends Thread {
    final IMNotificationActivity activity;
    final int requestType;
    final String familyId;
    final String familyName;

    FamilyJoinThread(IMNotificationActivity activity, int requestType, String familyId, String familyName) {
        this.activity = activity;
        this.requestType = requestType;
        this.familyId = familyId;
        this.familyName = familyName;
    }

    @Override
    public void run() {
        int resultCode;
        switch (FamilyHelper.checkMembership(requestType, familyId)) {
            case -1:
                CacheImageUtil.getMainHandler().post(new FamilyJoinFailRunnable(this));
                return;
            case 1:
                String encId = ImClient.getInstance().getCurrentEncryptUserId(activity);
                resultCode = 0;

                // With no encrypted user id, resultCode stays 0 but no join happens, so the code
                // below posts the retry message, not success.
                if (encId != null) {
                    resultCode = ImClient.getInstance().joinGroup(encId, familyId, false);
                    if (resultCode == 0) {
                        break;
                    }
                }
                // 66084 gets the already-in-another-family message; every other failing code gets
                // the retry message.
                if (resultCode == 66084) {
                    CacheImageUtil.getMainHandler().post(new FamilyJoinDuplicateRunnable(this));
                } else {
                    CacheImageUtil.getMainHandler().post(new FamilyJoinRetryRunnable(this));
                }
                return;
            case 0:
                break;
            case 2:
                CacheImageUtil.getMainHandler().post(new FamilyJoinOtherFamilyRunnable(this));
                return;
            // Any other result returns without posting a runnable.
            default:
                return;
        }

        // 标记已处理的家族邀请
        synchronized (activity.adapter) {
            // Holding the adapter's lock keeps this background write apart from other code that
            // synchronizes on the adapter. Each invite whose value equals familyId gets a member
            // count of 1.
            List<ChatMessage2> data = activity.adapter.items;
            if (data != null) {
                for (ChatMessage2 message:data) {
                    if (message != null) {
                        if (message instanceof FamilyInvite
                                && familyId.equals(((FamilyInvite) message).getValue())) {
                            ((FamilyInvite) message).setMemberCount(1);
                        }
                    }
                }
            }
        }

        Runnable r = new FamilyJoinSuccessRunnable(this);
        CacheImageUtil.getMainHandler().post(r);
    }
}
