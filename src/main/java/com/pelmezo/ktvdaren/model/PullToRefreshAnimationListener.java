/*
 * When the animation ends, switches the list view to RUNNING_TASK, starts loading on its header if
 * that header is a PullnReleaseHintView, and then runs refreshTask synchronously inside the
 * callback.
 */
package com.pelmezo.ktvdaren.model;

import android.view.View;
import android.view.animation.Animation;

class PullToRefreshAnimationListener implements Animation.AnimationListener {

    final PullToRefreshListView listView;

    PullToRefreshAnimationListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The state is set before the task runs, so refreshTask already sees RUNNING_TASK.
        listView.state = PullToRefreshListView.State.RUNNING_TASK;

        View v = listView.headerView;
        if (v != null && v instanceof PullnReleaseHintView) {
            PullnReleaseHintView hintView = (PullnReleaseHintView) v;
            hintView.startLoading();
        }

        if (listView.refreshTask != null) {
            listView.refreshTask.run();
        }
    }
}
