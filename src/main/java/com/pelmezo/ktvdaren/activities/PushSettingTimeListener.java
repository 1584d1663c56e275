/*
 * Receives the time picked in a time picker dialog and stores it as the push window's begin or end
 * on the settings screen, according to the flag given at construction, then redraws that time.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class PushSettingTimeListener implements TimePickerDialog.OnTimeSetListener {

	final PushSettingAty settingsActivity;
	/**
	 * True sends the picked time to the begin fields, false to the end fields.
	 */
	final boolean isStartTime;

	PushSettingTimeListener(final PushSettingAty settingsActivity, final boolean isStartTime) {

		this.settingsActivity = settingsActivity;
		this.isStartTime = isStartTime;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		if (isStartTime) {
			settingsActivity.beginHour = hourOfDay;
			settingsActivity.beginMinute = minute;
			settingsActivity.showBeginTime(hourOfDay, minute);
		} else {
			settingsActivity.endHour = hourOfDay;
			settingsActivity.endMinute = minute;
			settingsActivity.showEndTime(hourOfDay, minute);
		}

	}

}
