/*
 * Click listener with an empty body, so clicks on the LoadingDataProgress it is attached to are
 * consumed without effect.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;

class LoadingDataNoopListener implements View.OnClickListener {
    final LoadingDataProgress progress;

    LoadingDataNoopListener(LoadingDataProgress progress) {
        this.progress = progress;
    }

    @Override
    public void onClick(View v) {
    }
}
