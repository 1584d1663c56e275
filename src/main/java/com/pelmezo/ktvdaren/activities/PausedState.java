package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;

class PausedState
		extends
			RecordingState
{
	@Override
	RecordingState transit(RecordingEvent event)
	{
		switch (event) {
			case RESTART :
				return activity.recordingState;

			case BACK_CONFIRMED :
			case ERR_SUBMIT :
				return activity.finishedState;

			case FINISHED :
				// FINISHED leaves the state unchanged.
				return activity.pausedState;

			case RESUME :
				// Playback resumes before returning to the finishing state.
				activity.resumePlayback();
				return activity.finishingState;
			default :
				return super.transit(event);
		}
	}

	PausedState(RecordingAty activity)
	{
		activity.super();
		this.activity = activity;
	}

	final RecordingAty activity;
}
