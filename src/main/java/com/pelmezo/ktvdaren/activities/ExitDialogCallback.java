/*
 * Answers the exit dialog. Confirming queues ExitTask, stops the recorder and clears the field;
 * choosing to keep recording sends RESUME.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class ExitDialogCallback
		implements
			ConfirmPwListener
{
	@Override
	public void onPositiveClick(ConfirmPwDialog dialog)
	{
		if (dialogState.activity.recorder != null) {
			// The task must be added before stop(true) so it is attached to this recorder; once
			// the field is null, a second confirm does nothing.
			dialogState.activity.recorder.addTaskOnFinished(new ExitTask(this));
			dialogState.activity.recorder.stop(true);
			dialogState.activity.recorder = null;
		}
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog)
	{
		dialogState.activity.handleEvent(RecordingEvent.RESUME);
	}

	ExitDialogCallback(DialogState dialogState)
	{
		this.dialogState = dialogState;
	}

	final DialogState dialogState;
}
