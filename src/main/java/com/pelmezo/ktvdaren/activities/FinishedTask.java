/*
 * Posted by RecorderListener to the UI thread when playback ends, so the FINISHED event is handled
 * there.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class FinishedTask
		implements
			Runnable
{
	@Override
	public void run()
	{
		listener.owner.activity.handleEvent(RecordingEvent.FINISHED);
	}

	FinishedTask(RecorderListener listener)
	{
		this.listener = listener;
	}

	final RecorderListener listener;
}
