/*
 * Answers a tap on a KCoinTaskItem with a fixed short toast in the item's context. The click
 * changes no state.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

import com.pelmezo.ktvdarenlib.util.ToastUtils;

class KCoinTaskClickListener implements View.OnClickListener {
    final KCoinTaskItem item;

    KCoinTaskClickListener(KCoinTaskItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ToastUtils.showShort(item.getContext(),"任务尚未完成，完成后会自动领取奖励哦！");
    }
}
