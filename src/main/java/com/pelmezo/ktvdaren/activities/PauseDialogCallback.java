/*
 * Answers the dialog shown when recording goes to the background. The positive button sends
 * RESUME; the negative calls stop(false) without queuing a task or clearing the recorder field.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class PauseDialogCallback
		implements
			ConfirmPwListener
{
	@Override
	public void onPositiveClick(ConfirmPwDialog dialog)
	{
		dialogState.activity.handleEvent(RecordingEvent.RESUME);
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog)
	{
		// Guards against a recorder field already nulled by an exit, restart or error-submit
		// answer.
		if (dialogState.activity.recorder != null) {
			dialogState.activity.recorder.stop(false);
		}
	}

	PauseDialogCallback(DialogState dialogState)
	{
		this.dialogState = dialogState;
	}

	final DialogState dialogState;
}
