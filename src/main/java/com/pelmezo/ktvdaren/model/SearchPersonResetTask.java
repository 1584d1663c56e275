/*
 * Runnable that logs the item's user id under its log tag and sets the item view's
 * operationEnabled back to true.
 */
package com.pelmezo.ktvdaren.model;

import com.pelmezo.ktvdarenlib.util.Logger2;

class SearchPersonResetTask implements Runnable {

    final SearchPersonItemView itemView;

    SearchPersonResetTask(SearchPersonItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void run() {

        Logger2.debug(itemView.logTag, "自动复原    " + itemView.userId);
        itemView.operationEnabled = true;
    }
}
