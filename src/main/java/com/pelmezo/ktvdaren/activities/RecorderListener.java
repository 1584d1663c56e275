/*
 * Recorder callbacks for the recording activity. Playback end and silence detection are handed to
 * the UI thread through runOnUiThread as FinishedTask and AbsSilentTask. When the mix finishes, it
 * queues ProcessCompleteTask on the recorder and records the new take's entity, mix sample rate
 * and two copies of the recorder settings.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecorderInitTask;
import com.pelmezo.ktvdaren.recording.TDMobileRecorder;

class RecorderListener
		implements
			TDMobileRecorder.RecorderCallBacks
{
	@Override
	public void onMixFinished()
	{
		owner.activity.recorder.addTaskOnFinished(new ProcessCompleteTask(this));
		owner.activity.currentEntity = owner.activity.buildZuopinEntity();
		owner.activity.audioChannel = owner.activity.recorder.getMixSampleRate();
		owner.activity.currentSettings = owner.activity.recorderSettings.copy();
		owner.activity.defaultSettings = owner.activity.recorderSettings.copy();
	}

	@Override
	public void onPlayFinished()
	{
		owner.activity.runOnUiThread(new FinishedTask(this));
	}

	@Override
	public void onSilenceDetected()
	{
		owner.activity.runOnUiThread(new AbsSilentTask(this));
	}

	RecorderListener(RecorderInitTask owner)
	{
		this.owner = owner;
	}

	final RecorderInitTask owner;
}
