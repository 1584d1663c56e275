package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;

class PrepareState
		extends
			RecordingState
{
	@Override
	void onEnter(RecordingEvent event)
	{
		// Recording setup starts on entry; its outcome comes back as PREPARE_COMPLETE or
		// PREPARE_ERR.
		activity.initRecording();
	}

	@Override
	RecordingState transit(RecordingEvent event)
	{
		switch (event) {
			case PREPARE_COMPLETE :
				activity.startRecording();
				return activity.recordingState;

			case PREPARE_ERR :
				// A preparation error does not end the session; it moves to the prepare error
				// state instead.
				activity.onPlaybackReady();
				return activity.prepareErrorState;
			default :
				return super.transit(event);
		}
	}

	PrepareState(RecordingAty activity)
	{
		activity.super();
		this.activity = activity;
	}

	final RecordingAty activity;
}
