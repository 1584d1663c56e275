/*
 * Receives publisher status events. State 1 schedules PublisherRestartRunnable on the UI thread,
 * while states 2 and 3 log audio send errors and recoveries to the remote logger when logging is
 * enabled for this room and playUrlKey.
 */
package com.pelmezo.ktvdaren.activities.live;

import com.pelmezo.ktvdaren.live.LivePublisher;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;

class PublisherStateListener implements LivePublisher.StatusCallback {
    final LiveRoomAty.PublishTask owner;

    /**
     * True between a logged error and its recovery, so a run of errors logs once; e.g. states 2,
     * 2, 3 give one error line and one recovery line, and a 3 without an earlier 2 logs nothing.
     */
    boolean sendErrorActive;

    PublisherStateListener(LiveRoomAty.PublishTask publishTask) {
        owner = publishTask;
        sendErrorActive = false;
    }

    @Override
    public void onEvent(int state) {
        switch (state) {
            case 1:
                owner.liveRoom.runOnUiThread(new PublisherRestartRunnable(this));
                break;
            case 2:
                if (!sendErrorActive) {
                    sendErrorActive = true;

                    if (RemoteLogger.isLoggable(owner.liveRoom, owner.liveRoom.roomId, owner.playUrlKey))
                        RemoteLogger.log(owner.liveRoom, owner.liveRoom.roomId, owner.playUrlKey, "[RTMP] send audio packet err");
                }
                break;
            case 3:
                if (sendErrorActive) {
                    sendErrorActive = false;

                    if (RemoteLogger.isLoggable(owner.liveRoom, owner.liveRoom.roomId, owner.playUrlKey))
                        RemoteLogger.log(owner.liveRoom, owner.liveRoom.roomId, owner.playUrlKey, "[RTMP] send audio packet recovered");
                }
                break;
            default:
                break;
        }
    }
}
