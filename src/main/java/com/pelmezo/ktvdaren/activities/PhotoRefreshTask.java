/*
 * Runnable that replays the activity's stored requestCode, resultCode and resultData through the
 * static processActivityResult when it is run.
 */
package com.pelmezo.ktvdaren.activities;

class PhotoRefreshTask implements Runnable {

    final BasicPhotoActivity activity;

    PhotoRefreshTask(BasicPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BasicPhotoActivity.processActivityResult(activity, activity.requestCode, activity.resultCode, activity.resultData);
    }
}
