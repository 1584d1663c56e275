/*
 * Click handler for the recording screen's "more" popup. Tapping the background only dismisses it;
 * the error-submit button also sends PRE_ERR_SUBMIT, which DialogState turns into a confirmation
 * dialog.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.RecordingAty.RecordingEvent;

class PwDialogClickListener
		implements
			View.OnClickListener
{
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.recording_more_pw_bg :
				activity.morePopup.dismiss();
				// The field is nulled after dismissing so the activity holds no reference to a
				// closed popup.
				activity.morePopup = null;
				break;
			case R.id.recording_more_pw_bttn_err_submit :
				activity.morePopup.dismiss();
				activity.morePopup = null;
				activity.handleEvent(RecordingEvent.PRE_ERR_SUBMIT);
				break;
			default :
				break;
		}
	}

	PwDialogClickListener(RecordingAty activity)
	{
		this.activity = activity;
	}

	final RecordingAty activity;
}
