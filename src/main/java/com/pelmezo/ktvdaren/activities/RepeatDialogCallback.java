/*
 * Answers the sing-again dialog. Confirming queues RepeatTask, stops the recorder and clears the
 * field; cancelling sends RESUME.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class RepeatDialogCallback
		implements
			ConfirmPwListener
{
	@Override
	public void onPositiveClick(ConfirmPwDialog dialog)
	{
		if (dialogState.activity.recorder != null) {
			// The task is added before stop(true) so the restart follows the stop; nulling the
			// field makes a repeated confirm do nothing.
			dialogState.activity.recorder.addTaskOnFinished(new RepeatTask(this));
			dialogState.activity.recorder.stop(true);
			dialogState.activity.recorder = null;
		}
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog)
	{
		dialogState.activity.handleEvent(RecordingEvent.RESUME);
	}

	RepeatDialogCallback(DialogState dialogState)
	{
		this.dialogState = dialogState;
	}

	final DialogState dialogState;
}
