/*
 * Runnable that turns the recorder listener's silence report into an ABS_SILENT event on the
 * recording activity.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class AbsSilentTask
		implements
			Runnable
{
	@Override
	public void run()
	{
		listener.owner.activity.handleEvent(RecordingEvent.ABS_SILENT);
	}

	AbsSilentTask(RecorderListener listener)
	{
		this.listener = listener;
	}

	final RecorderListener listener;
}
