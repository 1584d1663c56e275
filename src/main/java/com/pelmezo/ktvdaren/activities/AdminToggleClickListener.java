/*
 * Click handler tied to an AnimatedPopup. It always dismisses the popup first. When the selected
 * member's enabled flag is clear, it starts AdminToggleTask on a new thread so the network calls
 * stay off the UI thread; when the flag is set, it only shows an already-admin toast.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.popup.AnimatedPopup;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AdminToggleClickListener implements View.OnClickListener
{
    final GroupChatInfoActivity.MemberAdapter.MemberLongClickListener owner;
    final AnimatedPopup dialog;

    AdminToggleClickListener(GroupChatInfoActivity.MemberAdapter.MemberLongClickListener owner, AnimatedPopup dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        if (!owner.adapter.activity.selectedMember.isEnabled())
        {
            Thread thread = new Thread(new AdminToggleTask(this));
            thread.start();
        }
        else
        {
            ToastUtils.showShort(owner.adapter.activity.getApplicationContext(),
                    "对方已是管理员");
        }
    }
}
