/*
 * Queues room commands on the shared UdpSendServer through a lazily created singleton. Song
 * selections are always queued. The two account-related sends share one 300 ms throttle, so a
 * second send of either kind within that window is refused and returns false.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Application;
import android.os.SystemClock;

import com.pelmezo.ktvdaren.command.CommandFormatter;
import com.pelmezo.ktvdaren.command.UdpSendServer;

public class RoomSyncService {
    private static RoomSyncService instance;
    private UdpSendServer sender;
    private Application application;
    private long lastSendTime;

    private RoomSyncService(Application app) {
        this.application = app;
        this.sender = UdpSendServer.getInstance(application);
    }

    public static RoomSyncService getInstance(Application app) {
        // Not synchronized; the Application from the first call is kept and later ones are
        // ignored.
        if (instance == null) {
            instance = new RoomSyncService(app);
        }
        return instance;
    }

    public boolean sendRequest(int action, String songName, int uid,
            String[] songIds, String source, int flag) {
        sender.enqueue(CommandFormatter.formatSongSelected(action, songName,
                uid, songIds, source, flag));
        // Always true; sendRequest neither throttles nor updates lastSendTime.
        return true;
    }

    public boolean sendThrottled(String accountName, String serial, String nickname) {
        // Example: after a send at uptime 1000 ms, a call at 1200 returns false and one at 1300
        // sends. uptimeMillis is not moved by wall-clock changes.
        if (SystemClock.uptimeMillis() - lastSendTime < 300) {
            return false;
        } else {
            lastSendTime = SystemClock.uptimeMillis();
            sender.enqueue(CommandFormatter.formatAccountLogin(accountName,
                    serial, nickname));
        }
        return true;
    }

    public boolean sendThrottledDefault() {
        if (SystemClock.uptimeMillis() - lastSendTime < 300) {
            return false;
        } else {
            lastSendTime = SystemClock.uptimeMillis();
            sender.enqueue(CommandFormatter.formatModifyType());
        }
        return true;
    }
}
