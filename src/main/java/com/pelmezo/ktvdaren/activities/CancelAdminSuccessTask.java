/*
 * Posted by AdminToggleTask after an owner's revoke succeeds. It shows the success toast and
 * notifies the adapter, so the member flags already updated in the background are redrawn on the
 * UI thread.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class CancelAdminSuccessTask implements Runnable
{
    final AdminToggleTask parent;

    CancelAdminSuccessTask(AdminToggleTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        ToastUtils.showShort(parent.parent.owner.adapter.activity, "取消管理员成功");
        parent.parent.owner.adapter.activity.adapter.notifyDataSetChanged();
    }
}
