/*
 * Holds a text and a duration so that, when run later, it shows the LoadingDataProgress through
 * showLoadingWithDelay with a delay of 0. This lets a delayed display be posted as a Runnable.
 */
package com.pelmezo.ktvdaren.model;

class LoadingDataShowRunnable implements Runnable {
    final LoadingDataProgress progress;
    final String text;
    final int duration;

    LoadingDataShowRunnable(LoadingDataProgress progress, String text, int duration) {
        this.progress = progress;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        progress.showLoadingWithDelay(text, duration, 0);
    }
}
