package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingState;

class DownloadCompleteState
		extends
			RecordingState
{
	@Override
	void onEnter(RecordingEvent event)
	{
		// Entering this state starts downloading the missing chorus files.
		activity.downloadChorusFiles();
	}

	@Override
	RecordingState transit(RecordingEvent event)
	{
		// Events not listed fall through to the base state's transit.
		switch (event) {
			case DOWNLOAD_COMPLETE :
				// The chorus progress bar is hidden before moving to the prepare state.
				activity.chorusProgressBar.setVisibility(View.INVISIBLE);
				return activity.prepareState;

			case DOWNLOAD_ERR :
				activity.showDownloadError();
				return activity.downloadErrorState;

			case BACK_PRESSED :
				// Leaving during the download cancels it first, so no transfer outlives the
				// activity.
				activity.cancelDownload();
				return activity.finishedState;
			default :
				return super.transit(event);
		}
	}

	DownloadCompleteState(RecordingAty activity)
	{
		activity.super();
		this.activity = activity;
	}

	final RecordingAty activity;
}
