/*
 * Cleans up a user's presence in a live room: before the background work it stops the mic
 * heartbeat and notes that in the remote log, then off the main thread it releases the mic through
 * PaimaiApi when a token is present, broadcasts a signal matching the result, and finally leaves
 * the IM group unless the group still lists the user as selected or pending.
 */
package com.pelmezo.ktvdaren.live;

import android.util.Log;

import com.pelmezo.ktvdaren.activities.live.LiveMessageSender;
import com.pelmezo.ktvdaren.activities.live.MicHeartbeatManager;
import com.pelmezo.ktvdaren.activities.live.PaimaiApi;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.util.CompatAsyncTask;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.util.RemoteLogger;

public class LiveRoomClearTask extends CompatAsyncTask {

	private String roomId;
	private String userId;
	private String token;
	public LiveRoomClearTask(String roomId, String userId, String token) {
		this.roomId = roomId;
		this.userId = userId;
		this.token = token;
	}
	@Override
	protected void onPreExecute() {
		MicHeartbeatManager.stop();
	    if (RemoteLogger.isLoggable(KtvDarenApplication.application, roomId, userId)) {
	        RemoteLogger.log(KtvDarenApplication.application, roomId, userId, "[HEARTBEAT] crashed, ensure heartbeat stopped");
	    }
	}
	@Override
	protected Object doInBackground(Object... params) {
		if (token != null) {
    		int ret = PaimaiApi.unMic(roomId, userId, token);
    		Log.d("LiveRoomClearTask", "ret = " + ret);
    		// Result 2 sends a type 6 signal and result 1 a type 7 signal; any other result sends
    		// nothing.
    		if (ret == 2) {
    			LiveMessageSender.sendSignalType6(KtvDarenApplication.application, roomId,
    					false, false, 0, 0,"crashed, clearing");
    		} else if (ret == 1) {
    			LiveMessageSender.sendSignalType7(KtvDarenApplication.application, roomId, 
    					false, false,"crashed, clearing");
    		}
    	}
    	// One-element array used as an out parameter; the group is quit only when the fetch
    	// returns 0 and fills it with a non-null room.
    	MessageGroup[] room = new MessageGroup[1];

    	if (ImClient.getInstance().fetchGroupInfo(roomId, room, false) == 0) {
    		if ((room[0] != null) 
    				&& (!room[0].isSelectedKey(userId))
    				&& (!room[0].hasPending(userId))) {
    			ImClient.getInstance().quitGroup(userId, roomId);
    		}
    	}
		return null;
	}

}
