/*
 * Runs after a failed group info fetch and hides the activity's loading view if one exists.
 */
package com.pelmezo.ktvdaren.activities.family;

class MembersLoadFailedRunnable implements Runnable {
    final MembersUpdateTask task;

    MembersLoadFailedRunnable(MembersUpdateTask t) {
        task = t;
    }

    @Override
    public void run() {
    	if(task.loader.activity.loadingProgress!=null)
    		task.loader.activity.loadingProgress.hideLoading();
    }
}
