/*
 * Runs on a background thread to change the selected group member's admin status through
 * ImClient.joinGroup, where true grants, false revokes and a return of 0 means success. The branch
 * depends on the activity's isOwner and isManager flags and on the member's selected flag, which
 * this screen uses to mark admins. An owner grants or revokes; a manager hands their own admin
 * role to a non-admin; a manager picking an admin only gets a toast. On success it edits the
 * shared members and managers lists and canQuit state here, off the UI thread, then posts a result
 * task to the activity handler that toasts and refreshes the adapter.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.ArrayList;

class AdminToggleTask implements Runnable
{
    final AdminToggleClickListener parent;

    AdminToggleTask(AdminToggleClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        //设置管理员
        if (parent.owner.adapter.activity.isOwner
                && !parent.owner.adapter.activity.selectedMember.isSelected())
        {
            // Owner checks come first, so an owner who is also in managers always takes one of the
            // owner branches. If joinGroup fails, nothing is posted and the user sees no result.
            int errno = ImClient.getInstance().joinGroup(
                    parent.owner.adapter.activity.selectedMember.getId(),
                    parent.owner.adapter.activity.groupId,
                    true);
            if (errno == 0)
            {
                //将选择的群成员从群成员列表中拿出来，换出管理员列表
                for (int index = 0;
                     index < parent.owner.adapter.activity.members.size();
                     index++)
                {
                    // The loop does not stop at a match, so every members entry with the same id
                    // gets flagged, not just the first.
                    if (parent.owner.adapter.activity.selectedMember.getId().equals(
                            parent.owner.adapter.activity.members.get(index).getId()))
                    {
                        parent.owner.adapter.activity.members.get(index).setSelected(true);
                    }
                }

                // selectedMember's own flag is set as well as the list entries'. managers can be
                // null here, so it is created on first use.
                parent.owner.adapter.activity.selectedMember.setSelected(true);
                if (null == parent.owner.adapter.activity.managers)
                {
                    parent.owner.adapter.activity.managers = new ArrayList<UserSummary>();
                }
                parent.owner.adapter.activity.managers.add(parent.owner.adapter.activity.selectedMember);
                // updateCanQuit runs after both lists change, so it sees the new admin set; the UI
                // task is posted last so the adapter refresh reads the final state.
                parent.owner.adapter.updateCanQuit();

                parent.owner.adapter.activity.handler.post(new SetAdminSuccessTask(this));
            }
        }
        //取消管理员
        else if (parent.owner.adapter.activity.isOwner
                && parent.owner.adapter.activity.selectedMember.isSelected())
        {
            int errno = ImClient.getInstance().joinGroup(
                    parent.owner.adapter.activity.selectedMember.getId(),
                    parent.owner.adapter.activity.groupId,
                    false);
            if (errno == 0)
            {
                //将选择的管理员从群成员管理员列表中拿出来，换出群成员列表
                for (int index = 0;
                     index < parent.owner.adapter.activity.members.size();
                     index++)
                {
                    if (parent.owner.adapter.activity.selectedMember.getId().equals(
                            parent.owner.adapter.activity.members.get(index).getId()))
                    {
                        parent.owner.adapter.activity.members.get(index).setSelected(false);
                    }
                }

                parent.owner.adapter.activity.selectedMember.setSelected(false);
                if (null == parent.owner.adapter.activity.managers)
                {
                    parent.owner.adapter.activity.managers = new ArrayList<UserSummary>();
                }
                // Removal is by id, so a managers entry that is a separate object from
                // selectedMember is still found.
                for (int index = 0; index < parent.owner.adapter.activity.managers.size(); index++)
                {
                    if (parent.owner.adapter.activity.selectedMember.getId().equals(
                            parent.owner.adapter.activity.managers.get(index).getId()))
                    {
                        parent.owner.adapter.activity.managers.remove(index);
                    }
                }
                parent.owner.adapter.updateCanQuit();

                parent.owner.adapter.activity.handler.post(new CancelAdminSuccessTask(this));
            }
        }
        //转让管理员
        else if (parent.owner.adapter.activity.isManager
                && !parent.owner.adapter.activity.selectedMember.isSelected())
        {
            // Transfer promotes the selected member first, then demotes the current user. If the
            // second joinGroup call fails, the promotion stays, the current user keeps isManager,
            // and the success toast is still posted.
            int errno = ImClient.getInstance().joinGroup(
                    parent.owner.adapter.activity.selectedMember.getId(),
                    parent.owner.adapter.activity.groupId,
                    true);
            if (errno == 0)
            {
                //将被选中的群成员设置为管理员
                parent.owner.adapter.activity.selectedMember.setSelected(true);
                if (null == parent.owner.adapter.activity.managers)
                {
                    parent.owner.adapter.activity.managers = new ArrayList<UserSummary>();
                }
                parent.owner.adapter.activity.managers.add(parent.owner.adapter.activity.selectedMember);
                for (int index = 0;
                     index < parent.owner.adapter.activity.members.size();
                     index++)
                {
                    if (parent.owner.adapter.activity.selectedMember.getId().equals(
                            parent.owner.adapter.activity.members.get(index).getId()))
                    {
                        parent.owner.adapter.activity.members.get(index).setSelected(true);
                    }
                }
                int status = ImClient.getInstance().joinGroup(
                        parent.owner.adapter.activity.currentUserNo,
                        parent.owner.adapter.activity.groupId,
                        false);
                if (status == 0)
                {
                    //删除“-”按钮
                    //将当前用户设置为普通群成员
                    parent.owner.adapter.activity.isManager = false;
                    // After demotion, the "reduce" entry, which GroupInfoApplyTask adds only for
                    // owners and managers, is removed from members.
                    for (int index = 0; index < parent.owner.adapter.activity.members.size(); index++)
                    {
                        if (parent.owner.adapter.activity.currentUserNo.equals(
                                parent.owner.adapter.activity.members.get(index).getId()))
                        {
                            parent.owner.adapter.activity.members.get(index).setSelected(false);
                        }
                        else if ("reduce".equals(
                                parent.owner.adapter.activity.members.get(index).getId()))
                        {
                            parent.owner.adapter.activity.members.remove(index);
                        }
                    }
                    //从管理员列表中删除当前用户
                    for (int index = 0; index < parent.owner.adapter.activity.managers.size(); index++)
                    {
                        if (parent.owner.adapter.activity.currentUserNo.equals(
                                parent.owner.adapter.activity.managers.get(index).getId()))
                        {
                            parent.owner.adapter.activity.managers.remove(index);
                        }
                    }
                }
                parent.owner.adapter.updateCanQuit();

                parent.owner.adapter.activity.handler.post(new SetAdminResultTask(this));
            }
        }
        //对方已经是管理员
        else if (parent.owner.adapter.activity.isManager
                && parent.owner.adapter.activity.selectedMember.isSelected())
        {
            // This branch makes no joinGroup call. When isOwner and isManager are both false, no
            // branch runs and nothing happens.
            parent.owner.adapter.activity.handler.post(new AlreadyAdminToastTask(this));
        }
    }
}
