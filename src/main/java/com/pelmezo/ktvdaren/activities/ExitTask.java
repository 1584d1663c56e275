/*
 * Finish task for a confirmed exit: it deletes temporary files, then sends BACK_CONFIRMED, which
 * PausedState maps to the finished state.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class ExitTask
		implements
			Runnable
{
	@Override
	public void run()
	{
		callback.dialogState.activity.deleteTempFiles();
		callback.dialogState.activity.handleEvent(RecordingEvent.BACK_CONFIRMED);
	}

	ExitTask(ExitDialogCallback callback)
	{
		this.callback = callback;
	}

	final ExitDialogCallback callback;
}
