/*
 * Turns queued result codes into UI updates on the activity, matching the codes FlowerSendTask
 * posts through sendStringResult. Code 2 plays the gift effect and may bump the flower counter,
 * and code 1 shows the message as a toast. Every result or failure closes the send-gift dialog.
 * processItem does no work and always returns true.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

class FavoriteListLoader extends
		NetworkTask<com.pelmezo.ktvdarenlib.network.ApiTask> {

	final MyFavoratePlaySongActivity activity;

	FavoriteListLoader(MyFavoratePlaySongActivity myfavoratePlaySongActivity,
			Object... objs) {
		super(objs);

		activity = myfavoratePlaySongActivity;
	}

	@Override
	public boolean processItem(
			ArrayList<com.pelmezo.ktvdarenlib.network.ApiTask> arraylist,
			int i, int j, HashMap<String, Object> hashmap, Object... aobj)
			throws Exception {
		return true;
	}

	@Override
	public void onTaskResult(int i, String s,
			HashMap<String, Object> hashmap, Object... aobj) {

		if (activity.sendGiftDialog != null) {
			activity.sendGiftDialog.dismiss();
			activity.sendGiftDialog = null;
		}
		// This path always shows the timeout message, whatever i and s hold.
		ToastUtils.showShort(activity, activity.getString(R.string.network_timeout));
	}

	@Override
	public void onResult(int what, Object obj,
			HashMap<String, Object> hashmap, Object... objs) {
		super.onResult(what, obj, hashmap, objs);

		switch (what) {
		case 2:
			String s1 = (String) obj;
			activity.showGiftEffect(1);
			int giftType = 1;
			// Gift type defaults to 1 and is read only when exactly one extra argument is passed.
			if (objs != null && objs.length == 1)
				giftType = ((Integer) objs[0]).intValue();
			// Example: objs = {2} plays the effect but leaves flowerCount as it was; no extra
			// argument counts as type 1, adds one and checks daily task 4.
			if (giftType != 2) {
				activity.flowerCount++;
				activity.flowerCountText.setText((new StringBuilder())
						.append(activity.flowerCount).append("").toString());
				NetworkErrorHandler.getInstance().checkDailyTask(activity, 4);
			}
			break;

		case 1:
			String s = (String) obj;
			ToastUtils.showShort(activity, s);
			break;

		}
		if (activity.sendGiftDialog != null) {
			activity.sendGiftDialog.dismiss();
			activity.sendGiftDialog = null;
		}
	}
}
