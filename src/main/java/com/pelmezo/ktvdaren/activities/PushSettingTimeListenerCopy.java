/*
 * Stores a time chosen in a time picker as the begin or end of the push window on the settings
 * screen, depending on a flag set at creation, and updates the matching time label.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class PushSettingTimeListenerCopy implements TimePickerDialog.OnTimeSetListener {

	final PushSettingAty settingsActivity;
	/**
	 * Set once at construction; true selects the begin fields, false the end fields.
	 */
	final boolean isStartTime;

	PushSettingTimeListenerCopy(final PushSettingAty settingsActivity, final boolean isStartTime) {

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
