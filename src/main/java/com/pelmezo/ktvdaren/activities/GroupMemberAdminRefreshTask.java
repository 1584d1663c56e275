/*
 * Removes a member from the activity's adapter and redraws. It goes on only when two successive
 * removeMember calls both return true. It then recomputes canQuit if the member carried the
 * selected (admin) flag, leaves delete mode and notifies the adapter. Otherwise delete mode and
 * the display are left as they were.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class GroupMemberAdminRefreshTask implements Runnable
{
    final GroupChatInfoActivity.MemberAdapter.MemberClickListener owner;
    final UserSummary member;

    GroupMemberAdminRefreshTask(final GroupChatInfoActivity.MemberAdapter.MemberClickListener owner,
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
            if (owner.adapter.activity.adapter.removeMember(member))
            {
                if (member.isSelected())
                {
                    owner.adapter.updateCanQuit();
                }
                owner.adapter.activity.deleteMode = false;
                owner.adapter.activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
