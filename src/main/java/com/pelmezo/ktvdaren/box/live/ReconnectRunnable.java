/*
 * A Runnable that tells the user the stream could not be sent and that it is reconnecting. It
 * reaches the room activity through the given publisher listener.
 */
package com.pelmezo.ktvdaren.box.live;

/**
 * Tells the user that the stream could not be sent; the publisher keeps trying by itself.
 */
class ReconnectRunnable implements Runnable {
    final PublisherEventListener listener;

    ReconnectRunnable(PublisherEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.publisherHandler.activity.showToast("网络不稳定，正在重新连接");
    }
}
