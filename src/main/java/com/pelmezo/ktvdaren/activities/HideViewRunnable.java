/*
 * Runnable that makes the recording activity's delay toast container invisible while keeping its
 * layout space.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

class HideViewRunnable
		implements
			Runnable
{
	@Override
	public void run()
	{
		activity.delayToastContainer.setVisibility(View.INVISIBLE);
	}

	HideViewRunnable(RecordingAty activity)
	{
		this.activity = activity;
	}

	final RecordingAty activity;
}
