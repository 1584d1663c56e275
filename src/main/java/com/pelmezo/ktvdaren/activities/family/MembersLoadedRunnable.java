/*
 * Applies a fetched group to the members screen after MembersUpdateTask succeeds. It copies the
 * title, the selected member and the pending list into the activity and sets the viewer flags. It
 * then hands the items to the adapter, refreshes it and hides the loading view.
 */
package com.pelmezo.ktvdaren.activities.family;

import com.pelmezo.ktvdarenlib.model.message.UserSummary;

import java.util.List;

class MembersLoadedRunnable implements Runnable {
    final MembersUpdateTask task;

    MembersLoadedRunnable(MembersUpdateTask t) {
        task = t;
    }

    @Override
    public void run() {
        // A null first slot leaves the screen unchanged, but loading is still hidden below.
        if (task.members[0] != null) {
            task.loader.activity.familyName = task.members[0].getTitle();
            task.loader.activity.currentMember = task.members[0].getSelected();
            task.loader.activity.members = task.members[0].getPending();
            // isCreatorView is set when the selected member's id equals pendingText, and
            // isSecondaryView when any pending member's id does; neither flag is reset here.
            if (task.loader.activity.currentMember != null && task.loader.activity.currentMember.getId().equals(task.loader.activity.pendingText))
                task.loader.activity.isCreatorView = true;
            if (task.loader.activity.members != null) {
                for (int i = 0; i < task.loader.activity.members.size(); i++) {
                    if (((UserSummary) task.loader.activity.members.get(i)).getId().equals(task.loader.activity.pendingText)) {
                        task.loader.activity.isSecondaryView = true;
                    }
                }
            }
            List<UserSummary> users = task.members[0].getItems();
            task.loader.activity.membersAdapter.setMembers(users);
            task.loader.activity.membersAdapter.notifyDataSetChanged();
        }
        if(task.loader.activity.loadingProgress!=null){
        	task.loader.activity.loadingProgress.hideLoading();
        }
    }
}
