/*
 * Sends a user who must log in to the login screen, either at once through gotoLogin or after a
 * confirm dialog. The one-argument createLoginDialog wires in GotoLoginListener, so both paths end
 * in gotoLogin. Callers that pass their own listener decide what each button does.
 */
package com.pelmezo.ktvdaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmezo.ktvdaren.activities.LoginEntryActivity;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;

/**
 * Sends a guest or an expired session to the login screen, directly or after asking.
 */
public class LoginHelper {

	/** Opens the login screen. */
	public static void gotoLogin(Context context) {
		Intent intent = new Intent(context, LoginEntryActivity.class);
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
		// Activity, such as an Application or a Service.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Asks the guest to log in; confirming opens the login screen. */
	public static void createLoginDialog(Context context) {
		createLoginDialog(context, new GotoLoginListener(context));
	}

	/** Asks the guest to log in; the listener handles both buttons. */
	public static void createLoginDialog(Context context, ConfirmPwDialog.ConfirmPwListener listener) {
		ConfirmPwDialog dialog = new ConfirmPwDialog.ConfirmPwBuilder(context, listener)
				.setTitle("提示")
				.setMessage("您还没有登录，登录后才能使用该功能，是否现在登录？")
				.setPositiveText("登录")
				.setNegativeText("取消")
				.build();
		dialog.show();
	}

	static class GotoLoginListener implements ConfirmPwDialog.ConfirmPwListener {
		private final Context context;

		GotoLoginListener(Context context) {
			this.context = context;
		}

		@Override
		public void onPositiveClick(ConfirmPwDialog dialog) {
			gotoLogin(context);
		}

		/**
		 * Cancel does nothing in this listener.
		 */
		@Override
		public void onNegativeClick(ConfirmPwDialog dialog) {
		}
	}
}
