/*
 * Keeps the current user's place in the mic queue alive by calling PaimaiApi.heartbeat about every
 * 5 seconds on a background thread. One heartbeat at a time is held in static state: start always
 * stops the previous one first, and stop cancels it with interruption. The loop ends when the
 * server says the user is no longer in line to beat, or when the thread is interrupted. Failures
 * only increase a counter that is written to the remote log.
 */
package com.pelmezo.ktvdaren.activities.live;

import android.util.Log;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 麦排心跳管理
 */
public class MicHeartbeatManager {
    
    /**
     * The single running beat, or null; shared by start and stop without locking.
     */
    private static Future<?> heartbeatFuture;
    /**
     * A cached pool gives each beat its own thread, and that thread is reused after the beat ends.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    
    public static void start(String userId, String roomId, String sessionId) {
        // Ensures a second call never leaves two beats running for different sessions.
        stop();
        // Note the argument order: the runnable takes roomId before userId.
        heartbeatFuture = executor.submit(new HeartbeatRunnable(roomId, userId, sessionId));
    }
    
    public static void stop() {
        if (heartbeatFuture != null && 
                !heartbeatFuture.isDone() && 
                !heartbeatFuture.isCancelled()) {
            // cancel(true) interrupts the worker, which ends the loop through the while check or
            // an InterruptedException from sleep.
            heartbeatFuture.cancel(true);
        }
        heartbeatFuture = null;
    }
    
    
    static class HeartbeatRunnable implements Runnable {
        private String roomId;
        private String userId;
        private String sessionId;
        
        public HeartbeatRunnable(String roomId, String userId, String sessionId) {
            this.roomId = roomId;
            this.userId = userId;
            this.sessionId = sessionId;
        }
    
        @Override
        public void run() {
            int code;
            // cnt counts consecutive failures and okcnt counts successes; both appear only in log
            // lines, and no count stops the loop.
            int cnt = 0, okcnt = 0;
            long span;
            // The interrupt flag is the only exit besides returning from the catch below.
            while (!Thread.currentThread().isInterrupted()) {
                span = System.currentTimeMillis();
                code = PaimaiApi.heartbeat(userId, roomId, sessionId);
                Log.e("MIC_HEARTBEAT", "mic heart beat, returned " + code);
                switch (code) {
                // not in queue, stop beating
                case -1: 
                    if (RemoteLogger.isLoggable(
                            KtvDarenApplication.application, roomId, userId)) {
                        RemoteLogger.log(KtvDarenApplication.application, roomId, userId, 
                            "[HEARTBEAT] exception(not in queue), roomid: " 
                            + roomId + ", userid: " + userId + ", sessionid: " + sessionId);
                    }
                    // Setting the flag here makes the following sleep throw at once, so the thread
                    // returns without another beat.
                    Thread.currentThread().interrupt();
                    break;
                // waiting, stop beating
                case 0:
                    // Interrupting before logging still lets the log run, since the flag only
                    // takes effect at the next sleep or loop check.
                    Thread.currentThread().interrupt();
                    if (RemoteLogger.isLoggable(
                            KtvDarenApplication.application, roomId, userId)) {
                        RemoteLogger.log(KtvDarenApplication.application, roomId, userId, 
                                "[HEARTBEAT] exception(waiting), roomid: " 
                                + roomId + ", userid: " + userId + ", sessionid: " + sessionId);
                    }
                    break;
                // ok, reset failure count
                case 1:
                case 2:
                    // A good reply clears the run of failures, so cnt counts only failures since
                    // the last success.
                    okcnt++;
                    cnt = 0;
                    if (RemoteLogger.isLoggable(
                            KtvDarenApplication.application, roomId, userId)) {
                        RemoteLogger.log(KtvDarenApplication.application, roomId, userId, 
                                "[HEARTBEAT] OK, status = " + code 
                                + ", roomid: " + roomId + ", userid: " + userId
                                + ", sessionid: " + sessionId + ", count: " + okcnt);
                    }
                    break;
                // server returned code 0
                case -2:
                    // Codes -2, -3 and -4 keep beating; any code not listed falls through with no
                    // change and the loop continues.
                    cnt++;
                    if (RemoteLogger.isLoggable(
                            KtvDarenApplication.application, roomId, userId)) {
                        RemoteLogger.log(KtvDarenApplication.application, roomId, userId, 
                                "[HEARTBEAT] failed(code == 0), roomid: " 
                                + roomId + ", userid: " + userId + ", sessionid: " 
                                + sessionId + ", count = " + cnt);
                    }
                    break;
                // net error
                case -3:
                    cnt++;
                    if (RemoteLogger.isLoggable(
                            KtvDarenApplication.application, roomId, userId)) {
                        RemoteLogger.log(KtvDarenApplication.application, roomId, userId, 
                                "[HEARTBEAT] failed(network), roomid: " 
                                + roomId + ", userid: " + userId + ", sessionid: " 
                                + sessionId + ", count = " + cnt);
                    }
                    break;
                // illegal return
                case -4:
                    cnt++;
                    if (RemoteLogger.isLoggable(
                            KtvDarenApplication.application, roomId, userId)) {
                        RemoteLogger.log(KtvDarenApplication.application, roomId, userId, 
                                "[HEARTBEAT] failed(illegal return), roomid: " 
                                + roomId + ", userid: " + userId + ", sessionid: " 
                                + sessionId + ", count = " + cnt);
                    }
                    break;
                }
                try {
                    // Subtracts the request time so beats start about 5000 ms apart: a 1200 ms
                    // request sleeps 3800 ms, a 6000 ms one gives -1000, clamped to 0, so the next
                    // beat starts at once.
                    span = 5000 - (System.currentTimeMillis() - span);
                    span = span > 0 ? span : 0;
                    if (span > 0) {
                        Thread.sleep(span);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        
    }

}
