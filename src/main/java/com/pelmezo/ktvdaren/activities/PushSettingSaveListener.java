/*
 * Handles the server reply to saving push settings. On code 1 with result 0 it shows a success
 * toast, passes the new time window to the push registrar, and closes the screen. A rejected reply
 * or a network error shows a failure toast and leaves the screen open.
 */
package com.pelmezo.ktvdaren.activities;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class PushSettingSaveListener extends ApiRequest2<REntity<String>> {

	final PushSettingAty settingsActivity;

	PushSettingSaveListener(final PushSettingAty settingsActivity, final RequestSpec requestSpec) {

		super(requestSpec);

		this.settingsActivity = settingsActivity;
	}

	@Override
	public void handleSuccess(REntity<String> response) {

		int isok = response.getCode();
		response.getMsg();
		int iserr = response.getResult();
		// Hidden before the status check so the spinner goes away on both success and failure
		// replies.
		settingsActivity.loadingProgress.hideLoading();

		// The push registrar is told when the begin or the end time changed.
		if (isok == 1 && iserr == 0) {
			settingsActivity.showToast("保存成功");
			if (settingsActivity.currentEntity.getN_begin_hour() != settingsActivity.originalEntity
					.getN_begin_hour()
					|| settingsActivity.currentEntity.getN_begin_minute() != settingsActivity.originalEntity
							.getN_begin_minute()
					|| settingsActivity.currentEntity.getN_end_hour() != settingsActivity.originalEntity
							.getN_end_hour()
					|| settingsActivity.currentEntity.getN_end_minute() != settingsActivity.originalEntity
							.getN_end_minute()) {
				// The edited values are passed in order, e.g. 08:00 to 22:30 gives (8, 0, 22, 30);
				// when all four match originalEntity, the call is skipped.
				KtvDarenApplication.getPushRegistrar().setAcceptTime(
						settingsActivity.currentEntity.getN_begin_hour(),
						settingsActivity.currentEntity.getN_begin_minute(),
						settingsActivity.currentEntity.getN_end_hour(),
						settingsActivity.currentEntity.getN_end_minute(), null);
			}
			settingsActivity.closeActivity();
		} else {
			settingsActivity.showToast("保存失败");
		}
	}

	@Override
	public void handleError(VolleyError error, boolean timeOut) {
		// Every network error, timeouts included, gets the same failure toast as a rejected reply,
		// and the screen stays open.
		settingsActivity.loadingProgress.hideLoading();
		settingsActivity.showToast("保存失败");
	}

}
