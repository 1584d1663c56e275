/*
 * Answers the silence warning dialog. Either button first saves the "don't show again" choice when
 * the box is ticked. The positive button then queues RestartTask, stops the recorder and clears
 * the field; the negative one sends RESUME.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwListener;

class RestartDialogCallback
		implements
			ConfirmPwListener
{
	@Override
	public void onPositiveClick(ConfirmPwDialog dialog)
	{
		// With the tip saved, isPermissionTipShown changes what DialogState does with later
		// ABS_SILENT events.
		if (dialog.isChecked()) {
			dialogState.activity.savePermissionTipShown();
		}
		if (dialogState.activity.recorder != null) {
			dialogState.activity.recorder.addTaskOnFinished(new RestartTask(this));
			dialogState.activity.recorder.stop(true);
			dialogState.activity.recorder = null;
		}
	}

	@Override
	public void onNegativeClick(ConfirmPwDialog dialog)
	{
		if (dialog.isChecked()) {
			dialogState.activity.savePermissionTipShown();
		}
		dialogState.activity.handleEvent(RecordingEvent.RESUME);
	}

	RestartDialogCallback(DialogState dialogState)
	{
		this.dialogState = dialogState;
	}

	final DialogState dialogState;
}
