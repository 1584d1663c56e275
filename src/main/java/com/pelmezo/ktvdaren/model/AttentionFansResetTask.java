/*
 * Runnable that turns an AttentionFansItemView's operationEnabled flag back on when it runs,
 * logging the item id, so operations on that item are allowed again.
 */
package com.pelmezo.ktvdaren.model;

import com.pelmezo.ktvdarenlib.util.Logger2;

class AttentionFansResetTask implements Runnable {
    final AttentionFansItemView itemView;

    AttentionFansResetTask(AttentionFansItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void run() {
        Logger2.debug(itemView.logTag, "自动复原    " + itemView.attentionFansItemId);
        itemView.operationEnabled = true;
    }
}
