/*
 * Callback for the user info request. onParse reads a list of ChorusDetail from the XML reply.
 * onResponse closes the profile loading dialog, stores the first entry as the activity's
 * currentSongInfo and runs the task's onLoaded runnable on the UI thread. When onParse leaves the
 * list null or empty, or the request times out, a request-failed toast is shown instead.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdarenlib.XMLHandler.UserLoginParser;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.List;

class UserInfoCallback2 extends AbstractTask {
	final UserInfoTask task;
	private List<ChorusDetail> users;

	UserInfoCallback2(final UserInfoTask task) {
		this.task = task;
	}

	@Override
	public void onResponse(final byte[] response) {
		// The profile dialog is dismissed but not cleared, unlike the other loading dialogs.
		if (this.task.activity.profileLoadingDialog != null) {
			this.task.activity.profileLoadingDialog.dismiss();
		}

		if (this.users == null || this.users.size() <= 0) {
			this.task.activity.showToast("请求信息失败");
			return;
		}

		// Only the first entry is used; any further entries are ignored.
		this.task.activity.currentSongInfo = this.users.get(0);
		this.task.activity.runOnUiThread(this.task.onLoaded);
	}

	@Override
	public void onTimeout() {
		if (this.task.activity.profileLoadingDialog != null) {
			this.task.activity.profileLoadingDialog.dismiss();
		}
		this.task.activity.showToast("请求信息失败");
	}

	@Override
	public void onParse(final byte[] response) {
		try {
			final XmlParser<UserLoginParser> parser = new XmlParser<UserLoginParser>();
			final UserLoginParser handler = parser.parse(
					new UserLoginParser(), response);
			if (this.users == null) {
				this.users = new ArrayList<ChorusDetail>();
			} else {
				this.users.clear();
			}
			// The list returned by the parser replaces the one prepared just above.
			this.users = handler.getUserLogins();
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}
