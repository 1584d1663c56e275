/*
 * Fetches group info on a background thread into the caller's infos array. On a 0 result it posts
 * GroupInfoApplyTask, which reads infos[0]; on any other result nothing is posted and the screen
 * stays unchanged.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;

class GroupInfoLoadTask implements Runnable
{
    final GroupChatInfoActivity.MemberAdapter owner;
    final MessageGroup[] infos;

    GroupInfoLoadTask(final GroupChatInfoActivity.MemberAdapter owner, final MessageGroup[] infos)
    {
        this.owner = owner;
        this.infos = infos;
    }

    @Override
    public void run()
    {
        int errno = ImClient.getInstance().fetchGroupInfo(owner.activity.groupId, infos, true);
        if (errno == 0)
        {
            owner.activity.handler.post(new GroupInfoApplyTask(this));
        }
    }
}
