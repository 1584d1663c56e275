/*
 * Static helpers for the email-verification prompt. One part stores a timestamp for each user in
 * the "dialog_time" preferences. The other keeps a single shared dialog builder: show creates it
 * and dismiss releases it. Only the builder from the latest show call is held, so dismiss acts on
 * that one.
 */
package com.pelmezo.ktvdaren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog.ConfirmPwBuilder;

public class EmailVerifyDialogHelper {
	private static ConfirmPwBuilder emailVerifyDialog;
	public static long getDialogTime(Context context, int userId) {
		SharedPreferences preference = context.getSharedPreferences("dialog_time", Context.MODE_PRIVATE);
		// Entries are keyed by the user id as a string, and 0 comes back when nothing was stored
		// for that user.
		return preference.getLong(userId + "", 0);
	}
	
	public static void setDialogTime(Context context, int userId, long time) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("dialog_time", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong(userId + "", time);
		// commit() writes synchronously and waits until the value is stored.
		editor.commit();
	}
	
	public static void showEmailVerifyDialog(Context context){
		emailVerifyDialog = new ConfirmPwBuilder(context, new AccountSecureSettingsListener(context));
		emailVerifyDialog.setMessage("您尚未验证邮箱，验证后，邮箱可以用于找回密码，接受通知等，并且可以领取丰厚的K币奖励（未验证邮箱无法领取），快去验证吧！")
						 .setPositiveText("马上验证")
						 .setNegativeText("稍后验证")
						 .setCancelOnOutside(false);
		ConfirmPwDialog dialog = emailVerifyDialog.build();
		dialog.show();
		}
	
	public static void dismissEmailVerifyDialog(){
		if(emailVerifyDialog !=null){
			emailVerifyDialog.dismiss();
			emailVerifyDialog = null;
		}
	}
	
}
