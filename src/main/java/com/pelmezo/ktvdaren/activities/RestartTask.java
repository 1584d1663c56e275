/*
 * Finish task for a restart after silence: it deletes temporary files first, then sends RESTART so
 * recording is prepared again.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class RestartTask
		implements
			Runnable
{
	@Override
	public void run()
	{
		callback.dialogState.activity.deleteTempFiles();
		callback.dialogState.activity.handleEvent(RecordingEvent.RESTART);
	}

	RestartTask(RestartDialogCallback callback)
	{
		this.callback = callback;
	}

	final RestartDialogCallback callback;
}
