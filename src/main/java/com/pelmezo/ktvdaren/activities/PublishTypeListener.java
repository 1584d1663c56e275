/*
 * Reacts to the publish-type radio group. Each change first hides the soft keyboard and makes the
 * description field unfocusable. It then switches between a normal publish (publishMode 0) and a
 * chorus invitation (publishMode 1), updating the chorus section's visibility and the publish
 * button's text.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.pelmezo.ktvdaren.R;

class PublishTypeListener
		implements
			RadioGroup.OnCheckedChangeListener
{
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		InputMethodManager inputMgr = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMgr.hideSoftInputFromWindow(activity.descriptionEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		activity.descriptionEdit.setFocusable(false);
		switch (checkedId) {
			case R.id.recording_publish_radio_type_normal :

				activity.chorusLayout.setVisibility(View.GONE);
				// Going back to normal unticks the public box and drops the invited ids and
				// preselected data. Choosing chorus does not clear them, so anything set before a
				// switch to normal is gone.
				activity.publicCheckBox.setChecked(false);
				activity.invitedIds = null;
				activity.preSelectedData = null;
				activity.publishMode = 0;
				activity.publishButton.setText("发布作品");

				break;
			case R.id.recording_publish_radio_type_chorus :
				// Chorus mode only shows the section; it resets none of the fields that normal
				// mode clears.
				activity.chorusLayout.setVisibility(View.VISIBLE);

				activity.publishMode = 1;
				activity.publishButton.setText("发起合唱");

				break;
		}
	}

	PublishTypeListener(RecordingPublishActivity activity)
	{
		this.activity = activity;
	}

	final RecordingPublishActivity activity;
}
