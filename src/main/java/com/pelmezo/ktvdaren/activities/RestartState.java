/*
 * Recording-activity state that waits for a restart: RESTART returns to preparation, ERR_SUBMIT or
 * BACK_PRESSED end the session, and other events go to the base transit.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;

class RestartState
		extends
			RecordingState
{
	@Override
	RecordingState transit(RecordingEvent event)
	{
		switch (event) {
			case RESTART :
				return activity.prepareState;

			case ERR_SUBMIT :
			case BACK_PRESSED :
				return activity.finishedState;
			default :
				return super.transit(event);
		}
	}

	RestartState(RecordingAty activity)
	{
		activity.super();
		this.activity = activity;
	}

	final RecordingAty activity;
}
