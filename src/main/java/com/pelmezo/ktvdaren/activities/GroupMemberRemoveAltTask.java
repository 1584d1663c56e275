/*
 * Removes one member from the activity's adapter. Only when removeMember returns true does it
 * leave delete mode and notify the adapter, so a failed removal keeps delete mode on. canQuit is
 * not recomputed here.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class GroupMemberRemoveAltTask implements Runnable
{
    final GroupChatInfoActivity.MemberAdapter.MemberClickListener owner;
    final UserSummary member;

    GroupMemberRemoveAltTask(final GroupChatInfoActivity.MemberAdapter.MemberClickListener owner,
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
