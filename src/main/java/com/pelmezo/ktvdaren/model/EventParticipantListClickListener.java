/*
 * Opens the KongjianActivity screen for the user bound to an EventParticipantListItemView on
 * click. A row with no user ignores the click.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmezo.ktvdaren.activities.KongjianActivity;

class EventParticipantListClickListener implements View.OnClickListener {
    final EventParticipantListItemView view;

    EventParticipantListClickListener(EventParticipantListItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (null != view.user) {
            Context context = view.getContext();
            if ((null != context) && context instanceof Context) {
                // Builds the same extras as the grid version: WoStatus 2, the user's id under
                // UserId and the nickname under UserName.
                Bundle data = new Bundle();
                data.putInt("WoStatus", 2);
                data.putInt("UserId", view.user.getUserId());
                data.putString("UserName", view.user.getNickName());

                Intent intent = new Intent(context, KongjianActivity.class);
                intent.putExtras(data);
                context.startActivity(intent);
            }
        }
    }
}
