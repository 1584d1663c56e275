/*
 * Queued by RecorderListener.onMixFinished as a recorder finish task; running it sends
 * PROCESS_COMPLETE, which ProcessingState turns into playback.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class ProcessCompleteTask
		implements
			Runnable
{
	@Override
	public void run()
	{
		listener.owner.activity.handleEvent(RecordingEvent.PROCESS_COMPLETE);
	}

	ProcessCompleteTask(RecorderListener listener)
	{
		this.listener = listener;
	}

	final RecorderListener listener;
}
