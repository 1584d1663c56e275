/*
 * Runnable that logs the black item's id under a fixed tag and then sets the item view's enabled
 * flag back to true.
 */
package com.pelmezo.ktvdaren.model;

import com.pelmezo.ktvdarenlib.util.Logger2;

class BlackItemRestoreRunnable implements Runnable {
    final BlackItemView itemView;


    BlackItemRestoreRunnable(BlackItemView itemView) {
        this.itemView = itemView;
    }


    @Override
    public void run() {
        Logger2.log("BlackItemViewLOG",
                "自动复原" + "    " + itemView.blackItemId);
        itemView.enabled = true;
    }
}
