/*
 * Posted to the activity handler by AdminToggleTask when a manager picks an existing admin; it
 * only shows the toast and changes no state.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class AlreadyAdminToastTask implements Runnable
{
    final AdminToggleTask parent;

    AlreadyAdminToastTask(AdminToggleTask parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        ToastUtils.showShort(parent.parent.owner.adapter.activity, "对方已是管理员");
    }
}
