/*
 * State the activity holds while a dialog is up. It routes the follow-up events: RESTART to
 * preparation, BACK_CONFIRMED and ERR_SUBMIT to finished, FINISHED to processing and RESUME back
 * to recording.
 */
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
				return activity.prepareState;

			case BACK_CONFIRMED :
			case ERR_SUBMIT :
				return activity.finishedState;

			case FINISHED :
				// FINISHED moves on to processing the recording.
				return activity.processingState;

			case RESUME :
				// Playback resumes before returning to the recording state.
				activity.resumePlayback();
				return activity.recordingState;
			default :
				// Events not listed here use the base RecordingState transit.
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
