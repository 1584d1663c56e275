package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;

class ProcessingState
		extends
			RecordingState
{
	@Override
	void onEnter(RecordingEvent event)
	{
		// Completion comes from the recorder's finish task (ProcessCompleteTask), which runs once
		// the mix is written and the take described; a mix counted at 100 may not be either yet.
		activity.postShowProgress(activity.recorder.getProcessingProgress());
	}

	@Override
	RecordingState transit(RecordingEvent event)
	{
		switch (event) {
			case PROCESS_COMPLETE :
				// Progress callbacks are cancelled first so no late update lands on the playback
				// panel.
				activity.cancelProgressCallbacks();
				activity.showPlayOperates();
				activity.resetPlayOperates();
				activity.clearLyricDisplay();
				activity.showPostTunePanel();
				activity.showBasicTuneTab();
				activity.showTuneGroup();
				// Playback starts only after the tune panel and controls are set up.
				activity.startPlayback();
				activity.showChorusTip();
				return activity.playbackState;
			default :
				return super.transit(event);
		}
	}

	ProcessingState(RecordingAty activity)
	{
		activity.super();
		this.activity = activity;
	}

	final RecordingAty activity;
}
