/*
 * Posted by AdminToggleTask after an owner grants admin. It toasts success and notifies the
 * adapter so the updated member flags are redrawn.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class SetAdminSuccessTask implements Runnable
{
    final AdminToggleTask parent;

    SetAdminSuccessTask(AdminToggleTask parent)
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
