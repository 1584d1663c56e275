/*
 * Turns the server reply carrying the stored push settings into the state of the settings screen.
 * A reply with code 1 and result 0 reveals the content with a fade. If no entity or no begin or
 * end time came back, it installs defaults. Otherwise it splits the "HH:mm" times into hour and
 * minute fields on both the screen and the entity, then sets the switches. A begin time equal to
 * the end time is shown as push turned off, and 00:00 to 23:59 as all day. Any other reply shows a
 * toast and closes the screen, and a network error other than a timeout finishes it.
 */
package com.pelmezo.ktvdaren.activities;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.PushSettingEntity;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

/**
 * Loads the push settings and shows them on the settings screen.
 */
/* package */class PushSettingLoadListener extends ApiRequest2<REntity<PushSettingEntity>> {

	/**
	 * Screen whose package-visible fields and view helpers this listener reads and writes
	 * directly.
	 */
	final PushSettingAty settingsActivity;

	PushSettingLoadListener(final PushSettingAty settingsActivity, final RequestSpec requestSpec) {

		super(requestSpec);
		this.settingsActivity = settingsActivity;
	}

	@Override
	public void handleSuccess(REntity<PushSettingEntity> response) {

		final PushSettingAty detail = settingsActivity;
		// The spinner is hidden and the reply's data stored before the status check, so both
		// happen whatever the outcome.
		detail.loadingProgress.hideLoading();
		detail.originalEntity = response.getData();
		int isok = response.getCode();
		int iserr = response.getResult();

		// Only code 1 together with result 0 counts as success; every other pair goes to the
		// toast-and-close branch.
		if (isok == 1 && iserr == 0) {

			detail.saveButton.setEnabled(true);
			detail.scrollContent.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(detail, R.anim.fade_in_500);
			a.setDuration(600);
			detail.scrollContent.startAnimation(a);

			// Defaults apply when the entity is null or either time string is empty. currentEntity
			// is the copy the user edits, while originalEntity is kept so the save listener can
			// compare the two.
			if (detail.originalEntity == null
					|| (detail.originalEntity != null && (TextUtils.isEmpty(detail.originalEntity.getP_btime()) || TextUtils
							.isEmpty(detail.originalEntity.getP_etime())))) {
				detail.originalEntity = new PushSettingEntity();
				detail.setDefaultSettings(detail.originalEntity);
				detail.currentEntity = new PushSettingEntity(detail.originalEntity);
			} else {
				if (detail.originalEntity != null) {
					String btime = detail.originalEntity.getP_btime();
					String etime = detail.originalEntity.getP_etime();
					int pway = detail.originalEntity.getP_way();

					// A time without exactly one colon, e.g. "0800", splits into a single part, so
					// the parsed begin values fall back to "08" and "00".
					String[] startparts = btime.split(":");
					if (startparts != null && startparts.length != 2) {
						startparts = new String[] { "08", "00" };
						detail.originalEntity.setP_btime(btime);
					}
					// For "08:30", the parts "08" and "30" are converted into beginHour and
					// beginMinute.
					int beginHour = MiscUtils.toInt(startparts[0]);
					int beginMinute = MiscUtils.toInt(startparts[1]);

					String[] endparts = etime.split(":");
					// The end time follows the same rule, falling back to "23" and "00".
					if (endparts != null && endparts.length != 2) {
						endparts = new String[] { "23", "00" };
						detail.originalEntity.setP_etime(etime);
					}
					int endHour = MiscUtils.toInt(endparts[0]);
					int endMinute = MiscUtils.toInt(endparts[1]);
					// The values go into the screen's fields, which the time pickers later
					// overwrite. They also go into the entity's numeric fields, which the save
					// listener compares.
					detail.beginHour = beginHour;
					detail.beginMinute = beginMinute;
					detail.originalEntity.setN_begin_hour(beginHour);
					detail.originalEntity.setN_begin_minute(beginMinute);
					detail.endHour = endHour;
					detail.endMinute = endMinute;
					detail.originalEntity.setN_end_hour(endHour);
					detail.originalEntity.setN_end_minute(endMinute);

					// The copy is taken only after the numeric fields are set, so both entities
					// start equal.
					detail.currentEntity = new PushSettingEntity(detail.originalEntity);

					// An equal begin and end, e.g. 00:00 to 00:00, is treated as push off: every
					// switch is cleared, the push section is hidden, both times show 00:00, and
					// entityDirty is set to true.
					if (beginHour == endHour && beginMinute == endMinute) {

						detail.entityDirty = true;
						detail.setPushChecked(false);
						detail.setSoundChecked(false);
						detail.setVibrateChecked(false);
						detail.setAllDayChecked(false);
						detail.hidePushLayout();
						detail.showBeginTime(0, 0);
						detail.showEndTime(0, 0);

					} else {

						detail.showPushLayout();
						detail.setPushChecked(true);

						detail.showBeginTime(beginHour, beginMinute);
						detail.showEndTime(endHour, endMinute);

						if (pway == 5) {
							// sound
							detail.setSoundChecked(true);
							detail.setVibrateChecked(false);
						} else if (pway == 6) {
							// vibration
							detail.setSoundChecked(false);
							detail.setVibrateChecked(true);
						} else if (pway == 7) {
							// sound & vibrate
							detail.setSoundChecked(true);
							detail.setVibrateChecked(true);
						} else {
							// Any p_way other than 5, 6 or 7 leaves both sound and vibration
							// unchecked.
							detail.setSoundChecked(false);
							detail.setVibrateChecked(false);
						}

						// Only the exact span 00:00 to 23:59 counts as all day: the time rows are
						// hidden and allDayChanged is set. Any other span keeps the rows visible
						// with the loaded times.
						if ((beginHour == 0 && beginMinute == 0) && (endHour == 23 && endMinute == 59)) {

							detail.setAllDayChecked(true);
							detail.hideTimeLayouts();
							detail.allDayChanged = true;
							detail.showBeginTime(0, 0);
							detail.showEndTime(23, 59);

						} else {

							detail.setAllDayChecked(false);
							detail.showTimeLayouts();
							detail.showBeginTime(beginHour, beginMinute);
							detail.showEndTime(endHour, endMinute);
						}
					}
				}
			}
		} else {
			detail.showToast("获取推送设置失败");
			detail.closeActivity();
		}
	}

	@Override
	public void handleError(VolleyError error, boolean timeOut) {
		// A timeout leaves the spinner and the screen untouched here; any other error hides the
		// spinner and finishes the screen.
		if (!timeOut) {
			settingsActivity.loadingProgress.hideLoading();
			settingsActivity.finish();
		}

	}

}
