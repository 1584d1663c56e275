/*
 * Forwards a click on the LoadingDataProgress to its actionListener's onAction with the clicked
 * view. When no listener is set, the click is dropped.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class LoadingDataRetryListener implements View.OnClickListener {
    final LoadingDataProgress progress;

    LoadingDataRetryListener(LoadingDataProgress progress) {
        this.progress = progress;
    }

    @Override
    public void onClick(View view) {
        if(null != progress.actionListener) {
            progress.actionListener.onAction(view);
        }
    }
}
