package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;

/**
 * Takes the current user out of the group and deletes the group contact.
 */
class GroupExitTask implements Runnable
{
    final GroupChatInfoActivity activity;
    final int groupId;

    GroupExitTask(GroupChatInfoActivity activity, int groupId)
    {
        this.activity = activity;
        this.groupId = groupId;
    }

    @Override
    public void run()
    {
        if (ImClient.getInstance().quitGroup(activity.currentUserNo, activity.groupId) == 0)
        {
            // The broadcast and finish() run only when both the quit and the delete succeed;
            // otherwise the screen stays open silently.
            if (IMDatabaseHelper.deleteContact(activity, groupId))
            {
                BroadCastServer.handler.sendEmptyMessage(26);

                activity.finish();
            }
        }
    }
}
