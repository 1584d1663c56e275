/*
 * Removes one member from the activity's adapter. Only a true result from removeMember turns
 * delete mode off and refreshes the adapter; a false result leaves delete mode on.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class GroupMemberRemoveTask implements Runnable
{
    final GroupChatInfoActivity.MemberAdapter.MemberClickListener owner;
    final UserSummary member;

    GroupMemberRemoveTask(final GroupChatInfoActivity.MemberAdapter.MemberClickListener owner,
                          final UserSummary member)
    {
        this.owner = owner;
        this.member = member;
    }

    @Override
    public void run()
    {
        if (owner.adapter.activity.adapter.removeMember(member))
        {
            owner.adapter.activity.deleteMode = false;
            owner.adapter.activity.adapter.notifyDataSetChanged();
        }
    }
}
