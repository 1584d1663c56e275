/*
 * Handles a tap on an audience row. Taps that come within 500 ms of the last accepted tap are
 * dropped. In choose-people mode, the picked user is broadcast as a chat target and the activity
 * closes. Otherwise, the operation menu for that user opens.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdarenlib.constants.BroadcastActions;
import com.pelmezo.ktvdarenlib.model.live.ServerEndpoint;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

class AudienceItemClickListener implements AdapterView.OnItemClickListener {

    final LiveAudiencesAty activity;

    AudienceItemClickListener(LiveAudiencesAty activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.uptimeMillis();
        // Debounce: the static LiveAudiencesAty.sInstanceCount holds the uptime of the last
        // accepted tap and is shared by every listener instance. For example, a tap at 1200 ms
        // after one accepted at 900 ms (a 300 ms gap) is ignored and leaves the stamp at 900.
        if (now - LiveAudiencesAty.sInstanceCount < 500) {
            return;
        }
        LiveAudiencesAty.sInstanceCount = now;
        UserSummary audience = (UserSummary) this.activity.listView.getAdapter().getItem(position);
        if (audience == null) {
            return;
        }
        // Picking oneself is ignored. The endpoint carries the owner name and display name as host
        // and path, and port 1, the same value ChatOptionCallback sends for a private chat.
        if (this.activity.choosePeopleMode) {
            if (this.activity.selfAudience.getId().equals(audience.getId())) {
                return;
            }
            ServerEndpoint endpoint = new ServerEndpoint();
            endpoint.setHost(audience.getOwnerName());
            endpoint.setPath(audience.getDisplayName());
            endpoint.setPort(1);
            endpoint.setTimeout(200);
            Intent intent = new Intent(BroadcastActions.chat);
            intent.putExtra("chatOptionEntity", endpoint);
            this.activity.sendBroadcast(intent);
            this.activity.finish();
        } else {
            this.activity.showOperationMenu(audience);
        }
    }

}
