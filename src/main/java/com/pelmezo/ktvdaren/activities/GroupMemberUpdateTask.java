/*
 * Takes a member out of the group through ImClient.quitGroup on the calling thread. It reports
 * back through the activity handler with onSuccess when the result is 0 and onFailure otherwise.
 * On success, a member flagged as admin is first removed by id from managers, so the success
 * runnable sees the updated list. The direct message and startChatService then run on this same
 * thread after the post, not inside onSuccess.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class GroupMemberUpdateTask implements Runnable
{
    final GroupChatInfoActivity activity;
    final UserSummary member;
    final Runnable onSuccess;
    final Runnable onFailure;

    GroupMemberUpdateTask(final GroupChatInfoActivity activity,
                          final UserSummary member,
                          final Runnable onSuccess,
                          final Runnable onFailure)
    {
        this.activity = activity;
        this.member = member;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
    }

    @Override
    public void run()
    {
        if (ImClient.getInstance().quitGroup(member.getId(), activity.groupId) == 0)
        {
            if (member.isSelected() && activity.managers != null)
            {
                for (int i = 0; i < activity.managers.size(); i++)
                {
                    if (member.getId().equals(activity.managers.get(i).getId()))
                    {
                        activity.managers.remove(i);
                    }
                }
            }

            activity.handler.post(onSuccess);

            ImClient.getInstance().sendDirectMessage(activity,
                    activity.groupId,
                    member.getId());

            activity.startChatService();
        }
        else
        {
            activity.handler.post(onFailure);
        }
    }
}
