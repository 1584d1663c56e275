/*
 * Reacts to the public/private chat popup for one audience member. Either choice broadcasts a
 * chat-option endpoint built from the member, dismisses and clears the activity's profile dialog,
 * and finishes the activity. Closing the popup without a choice only hides the activity's root
 * layout.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Intent;
import android.view.View;

import com.pelmezo.ktvdaren.popup.PublicPrivatePopup.PublicPrivateListener;
import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.live.ServerEndpoint;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class ChatOptionCallback implements PublicPrivateListener {

    final LiveAudiencesAty activity;
    final UserSummary audience;

    ChatOptionCallback(LiveAudiencesAty activity, UserSummary audience) {
        this.activity = activity;
        this.audience = audience;
    }

    @Override
    public void onPublicChat() {
        sendChatOption(0);
        // Clearing the field after dismissing means a later callback finds null and does not
        // dismiss the same dialog again.
        if (this.activity.profileDialog != null) {
            this.activity.profileDialog.dismiss();
            this.activity.profileDialog = null;
        }
        this.activity.finish();
    }

    @Override
    public void onPrivateChat() {
        sendChatOption(1);
        if (this.activity.profileDialog != null) {
            this.activity.profileDialog.dismiss();
            this.activity.profileDialog = null;
        }
        this.activity.finish();
    }

    /**
     * The mode travels in the port field: 0 for public, 1 for private. Host and path carry the
     * member's owner name and display name, and the timeout is fixed at 200. The endpoint goes out
     * as the "chatOptionEntity" extra of a BroadcastActions.chat broadcast.
     */
    private void sendChatOption(int mode) {
        ServerEndpoint endpoint = new ServerEndpoint();
        endpoint.setHost(this.audience.getOwnerName());
        endpoint.setPath(this.audience.getDisplayName());
        endpoint.setPort(mode);
        endpoint.setTimeout(200);
        Intent intent = new Intent(BroadcastActions.chat);
        intent.putExtra("chatOptionEntity", endpoint);
        this.activity.sendBroadcast(intent);
    }

    @Override
    public void onDismissed() {
        // The root layout is hidden rather than the activity finished, so the activity stays alive
        // after the popup closes.
        this.activity.getRootLayout().setVisibility(View.INVISIBLE);
    }

}
