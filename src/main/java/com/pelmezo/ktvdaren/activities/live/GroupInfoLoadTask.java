/*
 * Fetches the room's group info off the main thread and applies it on the main thread. On success,
 * it records which member is the current user, hands the group to the audience manager and hides
 * the loading indicators. On failure, it shows the loading view briefly. Either way, the optional
 * callback runs last.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;

class GroupInfoLoadTask extends CompatAsyncTask {

    /**
     * This holds the adapter; its owner field reaches the LiveAudiencesAty state used below.
     */
    final LiveAudiencesAty.AudienceAdapter activity;
    private MessageGroup group;
    final Runnable callback;

    GroupInfoLoadTask(LiveAudiencesAty.AudienceAdapter activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The result is always null. The fetched group travels through the group field, which is
        // written in the background and read in onPostExecute.
        return loadGroup(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A missing audienceManager is treated like a failed fetch, so setRoomInfo is never
        // reached without a manager.
        if ((this.group == null) || (this.activity.owner.audienceManager == null)) {
            if ((this.activity.owner.loadingProgress != null) && (this.activity.owner.loadingProgress.isLoadingEnabled())) {
                this.activity.owner.loadingProgress.showLoadingBriefly("", 0);
            }
        } else {
            List<UserSummary> items = this.group.getItems();
            for (UserSummary audience : items) {
                // Ids are compared with the current user's encrypted id, and the first match
                // becomes selfAudience, which the item click listener uses to ignore taps on
                // oneself. If nothing matches, selfAudience keeps its previous value.
                if (audience.getId().equals(this.activity.owner.currentUser.getEncryptuserid())) {
                    this.activity.owner.selfAudience = audience;
                    break;
                }
            }
            this.activity.owner.audienceManager.setRoomInfo(this.group);
            if (this.activity.owner.loadingProgress != null) {
                this.activity.owner.loadingProgress.hideLoading();
            }
            this.activity.owner.footerView.hideAll();
        }
        // The callback runs after both branches, so whatever the caller chained still runs when
        // loading failed.
        if (this.callback != null) {
            this.callback.run();
        }
    }

    protected Void loadGroup(Object... params) {
        this.group = LiveSession.fetchRoomInfo(this.activity.owner.groupId);
        return null;
    }

}
