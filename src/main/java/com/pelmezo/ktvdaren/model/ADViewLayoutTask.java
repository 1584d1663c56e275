/*
 * Picks one of four runnables from the sizes of the view's ads and adEntities lists and posts it
 * to the view's handler. The branches are tested in order, so the first match wins and a case that
 * matches none posts nothing.
 */
package com.pelmezo.ktvdaren.model;

class ADViewLayoutTask implements Runnable {

    final ADView view;

    ADViewLayoutTask(ADView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.ads != null && view.ads.size() == 1 && view.adEntities != null && view.adEntities.size() == 0) {
            view.handler.post(new AdSingleImageUpdater(this));
        } else if (view.ads != null && view.ads.size() == 1 && view.adEntities != null && view.adEntities.size() == 1) {
            view.handler.post(new AdImageApplier(this));
        } else if ((view.ads != null && view.ads.size() == 0) || (view.adEntities != null && view.adEntities.size() == 0)) {
            view.handler.post(new AdRefreshRunnable(this));
        } else if (view.adEntities != null && view.adEntities.size() > 1) {
            view.handler.post(new AdRotateRunnable(this));
        }
    }
}
