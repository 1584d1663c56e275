/*
 * Posted by AdminToggleTask after a manager's transfer. It toasts success and notifies the
 * adapter, even when the current user's own demotion failed.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SetAdminResultTask implements Runnable
{
    final AdminToggleTask parent;

    SetAdminResultTask(AdminToggleTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        ToastUtils.showShort(parent.parent.owner.adapter.activity, "设置管理员成功");
        parent.parent.owner.adapter.activity.adapter.notifyDataSetChanged();
    }
}
