/*
 * Applies the group info fetched by GroupInfoLoadTask, running on the activity handler. It copies
 * title, owner, managers and members from infos[0] into the activity, works out whether the
 * current user is owner or manager, appends the placeholder grid entries and refreshes the
 * adapter. Nothing happens when infos[0] is null.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.ArrayList;
import java.util.List;

class GroupInfoApplyTask implements Runnable
{
    final GroupInfoLoadTask parent;

    GroupInfoApplyTask(final GroupInfoLoadTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        if (parent.infos[0] != null)
        {
            List<UserSummary> soul = new ArrayList<UserSummary>();

            parent.owner.activity.sessionTitle = parent.infos[0].getTitle();
            parent.owner.activity.owner = parent.infos[0].getSelected();
            parent.owner.activity.managers = parent.infos[0].getPending();
            List<UserSummary> mem = parent.infos[0].getItems();

            parent.owner.activity.adapter.setMembers(mem);

            //判断当前用户是否为群主
            parent.owner.updateCanQuit();
            // The owner test compares ids, so a null owner just means not owner. The manager test
            // needs managers to be non-null before containsMember is consulted.
            if (parent.owner.activity.owner != null
                    && parent.owner.activity.currentUserNo.equals(parent.owner.activity.owner.getId()))
            {
                parent.owner.activity.isOwner = true;
            }
            else
            {
                parent.owner.activity.isOwner = false;
            }
            //判断当前用户是否为管理员
            if (parent.owner.activity.managers != null
                    && parent.owner.activity.containsMember(parent.owner.activity.currentUserNo))
            {
                parent.owner.activity.isManager = true;
            }
            else
            {
                parent.owner.activity.isManager = false;
            }
            // The "add" entry is always appended. "reduce" is added only for owners and managers,
            // and AdminToggleTask removes it again when a manager hands off the role.
            UserSummary addItem = new UserSummary();
            addItem.setId("add");
            parent.owner.activity.adapter.addMember(addItem);
            //如果当前用户是群主或者管理员
            if (parent.owner.activity.isManager
                    || parent.owner.activity.isOwner)
            {
                UserSummary reduceItem = new UserSummary();
                reduceItem.setId("reduce");
                parent.owner.activity.adapter.addMember(reduceItem);
            }
            parent.owner.activity.adapter.notifyDataSetChanged();
        }
    }
}
