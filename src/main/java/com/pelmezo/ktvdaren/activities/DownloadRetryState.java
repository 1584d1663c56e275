/*
 * Recording-activity state that follows a failed download and leaves it only on the user's choice:
 * DOWNLOAD_GIVEUP ends the session, and any event other than retry or give-up goes to the base
 * transit.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;

class DownloadRetryState
		extends
			RecordingState
{
	@Override
	RecordingState transit(RecordingEvent event)
	{
		switch (event) {
			case DOWNLOAD_RETRY :
				// Retrying goes back to the download state.
				return activity.downloadState;

			case DOWNLOAD_GIVEUP :
				return activity.finishedState;
			default :
				return super.transit(event);
		}
	}

	DownloadRetryState(RecordingAty activity)
	{
		// Qualified super call needed because RecordingState is an inner class of RecordingAty.
		activity.super();
		this.activity = activity;
	}

	final RecordingAty activity;
}
