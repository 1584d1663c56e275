/*
 * Network callback for dissolving a family, with all work done in onParse, which reads the
 * tagResult element of the reply. A result of "0" clears the stored family number and name of the
 * current user, sends message 31 to BroadCastServer, sets result 3 and finishes the activity. Any
 * other or empty result shows a failure toast. Each path dismisses the loader and sets the pending
 * flag, true only on success, then posts a runnable that resets the button state.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;

import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

class DissolveFamilyCallback extends AbstractTask {

	final FamilyDissolveManageAty activity;

	DissolveFamilyCallback(FamilyDissolveManageAty activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(byte[] data) {
		
	}

	@SuppressLint("ParserError")
	@Override
	public void onParse(byte[] data) {
		try {
			if (data != null && data.length != 0) {
				String result = new String(data);
				int start = result.indexOf("<tagResult>");
				int end = result.lastIndexOf("</tagResult>");
				// 11 is the length of "<tagResult>"; e.g. "<tagResult>0</tagResult>" gives start
				// 0, end 12 and the result "0", while a missing tag gives "".
				String tagResult = (start < 0 || end < start + 11) ? "" : result.substring(start + 11, end);
				if (tagResult != null && !tagResult.equals("")) {
					if (tagResult.equals("0")) {
						activity.pending = true;

						if (activity.loader != null) {
							activity.loader.forceDismiss();
						}
						// 清除本地保存的家族信息
						AccountManager accountManager = AccountManager.getInstance();
						UserInfoEntity userInfo = accountManager.getCurrentUser(activity);
						// Both family fields are nulled before saveCurrentUser, so the cleared
						// values are what gets stored.
						userInfo.setFamilyNo(null);
						userInfo.setFamilyName(null);
						accountManager.saveCurrentUser(activity);

						BroadCastServer.handler.sendEmptyMessage(31);
						ToastUtils.showShort(activity.getBaseContext(), "解散家族成功");
						FamilyDissolveManageAty.broadcastMode = 2;
						activity.mainHandler.post(new DissolveSuccessRunnable(this));
						activity.setResult(3);
						activity.finish();
					} else {
						activity.pending = false;
						ToastUtils.showShort(activity.getBaseContext(), "解散家族失败");

						if (activity.loader != null) {
							activity.loader.forceDismiss();
						}
						activity.mainHandler.post(new DissolveFailRunnable(this));
					}
				} else {
					activity.pending = false;
					ToastUtils.showShort(activity.getBaseContext(), "解散家族失败");
					if (activity.loader != null) {
						activity.loader.forceDismiss();
					}

					activity.mainHandler.post(new DissolveEmptyRunnable(this));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}

	@Override
	public void onTimeout() {
		
	}

}
