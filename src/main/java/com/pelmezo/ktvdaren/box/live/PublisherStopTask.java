/*
 * On the UI thread, clears a publisher that stopped without an explicit stop, then restarts
 * publishing only if a publish session still exists. An explicitly stopped or absent publisher is
 * left alone.
 */
package com.pelmezo.ktvdaren.box.live;

import com.pelmezo.ktvdaren.live.LivePublisher;

class PublisherStopTask implements Runnable {
  final PublisherEventListener listener;

  PublisherStopTask(PublisherEventListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    if (listener.publisherHandler.activity.publisher != null && !listener.publisherHandler.activity.publisher.isExplicitlyStopped()) {
      listener.publisherHandler.activity.setPublisher((LivePublisher) null);

      if (listener.publisherHandler.activity.getPublishSession() != null) {
        listener.publisherHandler.activity.new PublishRestartTask().restart();
      }
    }
  }
}
