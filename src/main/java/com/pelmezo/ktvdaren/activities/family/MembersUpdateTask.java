/*
 * Fetches the family's group info through ImClient into the shared members array. It then posts
 * MembersLoadedRunnable to the activity handler on result 0, or MembersLoadFailedRunnable
 * otherwise.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;

class MembersUpdateTask implements Runnable {
    final FamilyMembersActivity.MembersAdapter loader;
    /**
     * Output array that fetchGroupInfo fills; MembersLoadedRunnable reads index 0.
     */
    final MessageGroup[] members;

    MembersUpdateTask(FamilyMembersActivity.MembersAdapter s, MessageGroup[] m) {
        loader = s;
        members = m;
    }

    @Override
    public void run() {
        int result = ImClient.getInstance().fetchGroupInfo(loader.activity.familyId, members, true);
        if (result == 0) {
            loader.activity.handler.post(new MembersLoadedRunnable(this));
        } else {
            loader.activity.handler.post(new MembersLoadFailedRunnable(this));
        }
    }
}
