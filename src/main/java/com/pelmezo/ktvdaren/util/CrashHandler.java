/*
 * Uncaught exception handler that cleans up and reports a crash, then passes it to the handler
 * that was the default when this one was constructed. A main-thread crash releases app, download
 * and recording resources and reports synchronously. A crash on another thread is logged and
 * reported through CrashReportTask: inline when a previous handler will take over, otherwise
 * posted to the main looper. Reporting sends a remote log line when RemoteLogger allows it, and
 * clears the last live room when both room and user ids are known.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktvdaren.activities.live.LiveSession;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.live.LiveRoomClearTask;
import com.pelmezo.ktvdaren.recording.RecordingsManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.download.AccompanyDownloadManager;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private static long mainThreadId;


    static {
    	mainThreadId = Looper.getMainLooper().getThread().getId();
    }

    public CrashHandler() {
        // Whatever handler is the default at construction is the one every crash is passed on to
        // afterwards.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        long tid = thread.getId();
        String tname = thread.getName();
        if (tid == mainThreadId){
        	Log.i("CrashHandler", "Application crashed: ");
        	error.printStackTrace();
        	AppCleanup.release();
        	AccompanyDownloadManager.getInstance().destroy();
			// The cast only selects the Context overload of releaseAll.
			RecordingsManager.getInstance().releaseAll((Context) null);
			reportCrash(tid, error);
        } else {
        	if (tname == null || tname.equals("")) {
        		Log.i("CrashHandler", "Thread " + tid + " crached: " + error.getClass().getName());
                // The stack trace is printed only for unnamed threads; named threads log just the
                // exception class.
                error.printStackTrace();
        	} else {
        		Log.i("CrashHandler", "Thread " + tname + " crached: " + error.getClass().getName());
        	}
        	
        	Handler handler = new Handler(Looper.getMainLooper());
        	CrashReportTask task = new CrashReportTask(this, tid, error);
        	if (defaultHandler != null) {
        		// The default handler ends the process right after this, so report now
        		task.run();
        	} else {
        		handler.post(task);
        	}
        }

        // Runs after both branches, once cleanup and reporting are done, so the previous handler
        // still sees every crash.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, error);
        }
    }
        
    final void reportCrash(Long tid, Throwable error) {
    	String roomId = LiveSession.getInstance().getLastRoomId(); 
    	String sessionId = LiveSession.getInstance().getLastSessionId();
    	String uid = AccountManager.getInstance().getCurrentEncryptUid(KtvDarenApplication.application);
    	// Should we send crash report
    	if (RemoteLogger.isLoggable(KtvDarenApplication.application, roomId, uid)) {
    		String msgBuf = "[APP] crashed, threadid = " + tid + ", ex = " + (error==null ? "":error.getClass().getName());
    		RemoteLogger.log(KtvDarenApplication.application, roomId, uid, msgBuf);
    	}
    	// The room is cleared only when both the encrypted uid and the last room id are non-empty.
    	if (!(uid==null || "".equals(uid)) && !(roomId==null || "".equals(roomId))) {
    		LiveRoomClearTask clearRoomTask = new LiveRoomClearTask(roomId, uid, sessionId);
    		clearRoomTask.execute();
    	}
    }
    
}
