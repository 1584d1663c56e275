/*
 * Recording-activity state that waits on a confirmation dialog. Events that need the user's answer
 * move the machine to the paused state. On leaving, onExit shows the dialog that matches the event
 * and pauses playback. Each dialog's callback then either sends RESUME or stops the recorder.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwBuilder;
import com.pelmezo.ktvdaren.recording.RecordingsManager;

class DialogState
		extends
			RecordingState
{
	@Override
	RecordingState transit(RecordingEvent event)
	{
		switch (event) {
			case BACK_PRESSED :
			case PRE_FINISH :
			case PRE_RESTART :
			case GOING_TO_BACKGROUND :
			case PRE_ERR_SUBMIT :
				// All of these go to the paused state; which dialog appears is decided in onExit.
				return activity.pausedState;

			case FINISHED :
				return activity.processingState;

			// ABS_SILENT goes to the paused state, and so to the silence dialog, only when
			// isPermissionTipShown returns true; otherwise it falls through to the base transit.
			case ABS_SILENT :
				if (activity.isPermissionTipShown()) {
					return activity.pausedState;
				}
				// falls through
			default :
				return super.transit(event);
		}
	}

	@Override
	void onExit(RecordingEvent event)
	{
		switch (event) {
			case BACK_PRESSED :
				showExitDialog();
				break;
			case PRE_FINISH :
				showFinishDialog();
				break;
			case PRE_RESTART :
				showRepeatDialog();
				break;
			case GOING_TO_BACKGROUND :
				showPauseDialog();
				break;
			case PRE_ERR_SUBMIT :
				showErrSubmitDialog();
				break;
			case ABS_SILENT :
				showAbsSilentDialog();
				break;
			// Events that have no dialog return here, so playback is not paused for them.
			default :
				return;
		}
		// Reached only after a dialog was shown, so playback stays paused while the user decides.
		activity.pausePlayback();
	}

	/**
	 * Both buttons go to RestartDialogCallback, which saves the unchecked-by-default "don't show
	 * again" box when it is ticked; the positive button restarts and the negative one resumes.
	 */
	private void showAbsSilentDialog()
	{
		new ConfirmPwBuilder(activity	, new RestartDialogCallback(this)).setTitle("温馨提示")
				.setPositiveText("重新开始").setNegativeText("仍然继续")
				.setMessage("亲，我好像听不到你的声音...请确认手机上的安全软件允许移动练歌房获取本地录音权限！(设置后请重新开始)")
				.setCancelOnOutside(false).setCheckbox("不再提示", false).build().show();
	}

	private void showFinishDialog()
	{
		// The message depends on whether the current position is below the save interval. For
		// example, at 8000 ms with a 10000 ms minimum, the warning says 10000 / 1000 = 10 seconds.
		int minDuration = RecordingsManager.getInstance().getSaveIntervalMillis(activity);
		String message;
		if (activity.recorder.getCurPosition() < minDuration) {
			message = "不满" + minDuration / 1000 + "秒的录音将不能上传分享，您确定要结束演唱吗？";
		}
		else {
			message = "演唱尚未完成，您确定要立即结束吗？";
		}
		new ConfirmPwBuilder(activity	, new StopDialogCallback(this)).setTitle("结束演唱")
				.setPositiveText("确定").setNegativeText("取消").setMessage(message)
				.setCancelOnOutside(false).build().show();
	}

	private void showRepeatDialog()
	{
		new ConfirmPwBuilder(activity	, new RepeatDialogCallback(this)).setTitle("重新演唱")
				.setPositiveText("重唱").setNegativeText("取消").setMessage("您确定要重新开始演唱吗?")
				.setCancelOnOutside(false).build().show();
	}

	private void showExitDialog()
	{
		new ConfirmPwBuilder(activity	, new ExitDialogCallback(this)).setTitle("退出")
				.setPositiveText("退出").setNegativeText("继续录音").setMessage("录音尚未完成，确定要退出吗？")
				.setCancelOnOutside(false).build().show();
	}

	private void showPauseDialog()
	{
		new ConfirmPwBuilder(activity	, new PauseDialogCallback(this)).setTitle("录音中止")
				.setPositiveText("继续录音").setNegativeText("结束录音").setMessage("录音尚未完成，是否继续？")
				.setCancelOnOutside(false).build().show();
	}

	private void showErrSubmitDialog()
	{
		new ConfirmPwBuilder(activity	, new ErrSubmitDialogCallback(this)).setTitle("提交伴奏错误")
				.setPositiveText("继续").setNegativeText("取消").setMessage("继续将放弃本次录音，是否继续？")
				.setCancelOnOutside(false).build().show();
	}

	DialogState(RecordingAty activity)
	{
		// activity.super() binds the inner RecordingState superclass to this activity instance;
		// the field keeps the same reference for the subclass's own use.
		activity.super();
		this.activity = activity;
	}

	final RecordingAty activity;
}
