/*
 * Passes clicks on a FriendInvitingItemView's controls to its optional onClickDelegate, with the
 * clicked control's id and the item. With no delegate set, the click is ignored.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class FriendInvitingClickListener implements View.OnClickListener {
    final FriendInvitingItemView view;

    FriendInvitingClickListener(FriendInvitingItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.onClickDelegate != null) {
            view.onClickDelegate.onItemAction(v.getId(), view.item);
        }
    }
}
