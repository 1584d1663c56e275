package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.util.AbstractTask;

class CopyrightResponseHandler extends AbstractTask {

    final MoreCopyrightActivity activity;

    CopyrightResponseHandler(MoreCopyrightActivity activity) {
        this.activity = activity;
    }


    /**
     * Caches only non-null bodies; a failure or parse leaves the cache untouched.
     */
    @Override
    public void onResponse(byte[] response) {
        if (response != null) {
            this.activity.writeCachedStatement(response);
        }
    }

    @Override
    public void onTimeout() {
    }

    @Override
    public void onParse(byte[] response) {
    }
}
