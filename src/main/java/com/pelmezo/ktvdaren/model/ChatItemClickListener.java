/*
 * Click listener that passes a tap on a chat item to the item view's click delegate, together with
 * the item and the clicked view. It does nothing when no delegate is set.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class ChatItemClickListener implements View.OnClickListener {
    final ChatItemView itemView;


    ChatItemClickListener(ChatItemView itemView) {
        this.itemView = itemView;
    }


    @Override
    public void onClick(View v) {
        if (itemView.clickDelegate != null) {
            itemView.clickDelegate.onMessageClick(itemView.item, v);
        }
    }
}
