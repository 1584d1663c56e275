/*
 * Countdown whose ticks do nothing; when it expires it resets the list view's header and clears
 * the view's resetTimer field.
 */
package com.pelmezo.ktvdaren.model;

import android.os.CountDownTimer;

class PullnReleaseTimer extends CountDownTimer {

    final PullnReleaseListView listView;

    PullnReleaseTimer(PullnReleaseListView listView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listView = listView;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        listView.resetHeader();
        // Left null once the timer has fired.
        listView.resetTimer = null;
    }
}
