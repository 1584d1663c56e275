/*
 * Runs on the UI thread when the publisher reports state 1: unless the publisher was stopped on
 * purpose, it is detached from the top view and dropped, and a StopPublishTask with argument 1 is
 * started.
 */
package com.pelmezo.ktvdaren.activities.live;

class PublisherRestartRunnable implements Runnable {
    final PublisherStateListener parent;

    PublisherRestartRunnable(PublisherStateListener publisherStateListener) {
        parent = publisherStateListener;
    }

    @Override
    public void run() {
        if (parent.owner.liveRoom.publisher != null && !parent.owner.liveRoom.publisher.isExplicitlyStopped()) {
            parent.owner.liveRoom.topView.setPublisher(null);

            parent.owner.liveRoom.publisher = null;
            parent.owner.liveRoom.stopPublishTask = parent.owner.liveRoom.new StopPublishTask(1);
            parent.owner.liveRoom.stopPublishTask.start();
        }
    }
}
