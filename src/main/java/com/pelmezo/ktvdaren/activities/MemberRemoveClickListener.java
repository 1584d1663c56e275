/*
 * Handles the remove action on a long-pressed member. It chooses between quitting the session,
 * refusing with a toast, or calling doMemberAction with a refresher that updates the list
 * afterwards. The choice depends on whether the user is manager or owner, canQuit, the selected
 * member's role and the member count. If the user is neither manager nor owner, only the dialog is
 * dismissed.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class MemberRemoveClickListener implements View.OnClickListener {
    final GroupChatInfoActivity.MemberAdapter.MemberLongClickListener holder;
    final AnimatedPopup dialog;

    MemberRemoveClickListener(GroupChatInfoActivity.MemberAdapter.MemberLongClickListener holder, AnimatedPopup dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        Runnable refresher;
        // Each else binds to the nearest unmatched if, so the branches follow that binding. With
        // manager and canQuit, selecting an admin quits when members.size() is 3 and otherwise
        // warns; any non-admin is kicked. With manager but not canQuit, the creator cannot be
        // removed, an admin only quits when it is the user, and others leave. With owner, the same
        // split uses the creator instead of the admin.
        if (holder.adapter.activity.isManager)
            if (holder.adapter.activity.canQuit)
                if (holder.adapter.activity.selectedMember.isAdmin())
                    if (holder.adapter.activity.members.size() == 3)
                        holder.adapter.activity.quitSession(holder.adapter.activity.sessionId);
                    else {
                        // Manager who can quit picked an admin while the count is not 3 (for
                        // example 5): the user is told to appoint another admin first, and delete
                        // mode ends.
                        ToastUtils.showShort(holder.adapter.activity.getApplicationContext(), "长按其他人头像设置管理员，才能退出群");
                        holder.adapter.activity.deleteMode = false;
                        holder.adapter.activity.adapter.notifyDataSetChanged();
                    }
        else {
            // Manager who can quit picked a non-admin member.
            refresher = new KickRefresher(this);
            holder.adapter.activity.doMemberAction(holder.adapter.activity.selectedMember, refresher, null);
        }
        else if (holder.adapter.activity.selectedMember.isCreator())
            ToastUtils.showLong(holder.adapter.activity.getApplicationContext(), "无法删除创建者");
        else if (holder.adapter.activity.selectedMember.isAdmin()) {
            // Manager who cannot quit picked an admin: only the user's own entry leads to a quit;
            // another admin is refused.
            if (holder.adapter.activity.selectedMember.getUserNo().equals(holder.adapter.activity.currentUserNo))
                holder.adapter.activity.quitSession(holder.adapter.activity.sessionId);
            else
                ToastUtils.showShort(holder.adapter.activity.getApplicationContext(), "管理员不能删除管理员");
        } else {
            // Manager who cannot quit picked an ordinary member.
            refresher = new LeaveRefresher(this);
            holder.adapter.activity.doMemberAction(holder.adapter.activity.selectedMember, refresher, null);
        }
        else if (holder.adapter.activity.isOwner)
            if (holder.adapter.activity.canQuit)
                if (holder.adapter.activity.selectedMember.isCreator())
                    if (holder.adapter.activity.members.size() == 3)
                        holder.adapter.activity.quitSession(holder.adapter.activity.sessionId);
                    else {
                        // Owner who can quit picked the creator while the count is not 3: same
                        // warning and delete-mode reset as in the manager branch.
                        ToastUtils.showShort(holder.adapter.activity.getApplicationContext(), "长按其他人头像设置管理员，才能退出群");
                        holder.adapter.activity.deleteMode = false;
                        holder.adapter.activity.adapter.notifyDataSetChanged();
                    }
        else {
            // Owner who can quit picked a non-creator.
            refresher = new DisbandRefresher(this);
            holder.adapter.activity.doMemberAction(holder.adapter.activity.selectedMember, refresher, null);
        }
        else if (holder.adapter.activity.selectedMember.isCreator())
            holder.adapter.activity.quitSession(holder.adapter.activity.sessionId);
        else {
            // Owner who cannot quit picked a non-creator.
            refresher = new QuitRefresher(this);
            holder.adapter.activity.doMemberAction(holder.adapter.activity.selectedMember, refresher, null);
        }
    }
}
