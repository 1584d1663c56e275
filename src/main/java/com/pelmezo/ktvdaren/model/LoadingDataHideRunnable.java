/*
 * Hides a LoadingDataProgress when run. Any existing spin animation is cancelled first, then the
 * view is set GONE so it no longer takes layout space.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class LoadingDataHideRunnable implements Runnable {
    final LoadingDataProgress progress;

    LoadingDataHideRunnable(LoadingDataProgress progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        if(null != progress.spinAnimation) {
            progress.spinAnimation.cancel();
        }
        progress.setVisibility(View.GONE);
    }
}
