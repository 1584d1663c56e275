/*
 * Finish task for a confirmed re-sing: it deletes temporary files, then sends RESTART, which
 * PausedState maps back to preparation.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class RepeatTask
		implements
			Runnable
{
	@Override
	public void run()
	{
		callback.dialogState.activity.deleteTempFiles();
		callback.dialogState.activity.handleEvent(RecordingEvent.RESTART);
	}

	RepeatTask(RepeatDialogCallback callback)
	{
		this.callback = callback;
	}

	final RepeatDialogCallback callback;
}
