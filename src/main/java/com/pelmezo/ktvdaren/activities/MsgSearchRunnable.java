/*
 * Runs the search adapter's search with the activity's current keyword, trimmed of surrounding
 * whitespace.
 */
package com.pelmezo.ktvdaren.activities;

class MsgSearchRunnable implements Runnable {
    final MsgSearchActivity activity;

    MsgSearchRunnable(MsgSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.adapter.search((this.activity.keyword.trim()));
    }
}
