/*
 * Finish task for an error submit: it deletes temporary files first, then sends ERR_SUBMIT, which
 * PausedState maps to the finished state.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class ErrSubmitTask
		implements
			Runnable
{
	@Override
	public void run()
	{
		callback.dialogState.activity.deleteTempFiles();
		callback.dialogState.activity.handleEvent(RecordingEvent.ERR_SUBMIT);
	}

	ErrSubmitTask(ErrSubmitDialogCallback callback)
	{
		this.callback = callback;
	}

	final ErrSubmitDialogCallback callback;
}
