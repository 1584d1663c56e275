/*
 * Runnable that reloads the member list by calling loadMembers on the activity's adapter when run.
 */
package com.pelmezo.ktvdaren.activities;

class GroupChatInfoRefreshTask implements Runnable
{
    final GroupChatInfoActivity activity;

    GroupChatInfoRefreshTask(GroupChatInfoActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.adapter.loadMembers();
    }
}
