/*
 * Copies the recorder's processing progress into the activity's progress bar every 100 ms while
 * the progress popup is showing. Each run reposts itself on the activity's handler, so polling
 * stops once the popup is null or hidden. A missing bar or recorder skips the update but keeps the
 * loop going.
 */
package com.pelmezo.ktvdaren.activities;

class ProgressPollRunnable implements Runnable {

    final RecordingAty activity;

    ProgressPollRunnable(RecordingAty activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.progressPopup != null
                && activity.progressPopup.isShowing()) {
            if (activity.progressBar != null && activity.recorder != null) {
                activity.progressBar.setProgress(activity.recorder
                        .getProcessingProgress());
            }
            activity.getHandler().postDelayed(this, 100);
        }
    }
}
