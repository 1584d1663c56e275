/*
 * Answers the dialog for submitting an accompaniment error. Confirming stops the recorder, and
 * ErrSubmitTask later deletes the temporary files and sends ERR_SUBMIT; cancelling sends RESUME.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class ErrSubmitDialogCallback
		implements
			ConfirmPwListener
{
	@Override
	public void onPositiveClick(ConfirmPwDialog dialog)
	{
		if (dialogState.activity.recorder != null) {
			// The task is queued before stop(true) so it runs when stopping finishes; the field is
			// then nulled so other callbacks skip the recorder.
			dialogState.activity.recorder.addTaskOnFinished(new ErrSubmitTask(this));
			dialogState.activity.recorder.stop(true);
			dialogState.activity.recorder = null;
		}
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog)
	{
		dialogState.activity.handleEvent(RecordingEvent.RESUME);
	}

	ErrSubmitDialogCallback(DialogState dialogState)
	{
		this.dialogState = dialogState;
	}

	final DialogState dialogState;
}
