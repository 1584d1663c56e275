/*
 * Answers the early-finish dialog; cancelling sends RESUME.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class StopDialogCallback
		implements
			ConfirmPwListener
{
	@Override
	public void onPositiveClick(ConfirmPwDialog dialog)
	{
		if (dialogState.activity.recorder != null) {
			// stop(false) queues no task and leaves the recorder field set, and
			// ProcessingState.onEnter later reads activity.recorder for its progress.
			dialogState.activity.recorder.stop(false);
		}
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog)
	{
		dialogState.activity.handleEvent(RecordingEvent.RESUME);
	}

	StopDialogCallback(DialogState dialogState)
	{
		this.dialogState = dialogState;
	}

	final DialogState dialogState;
}
