/*
 * Callback for a network request made from the play screen's gift dialog. processItem accepts
 * every item, and onTaskResult closes the dialog and shows a network-timeout toast. onResult shows
 * the server message for code 1. For code 2 it plays the favorite animation and, unless the gift
 * type is 2, adds one flower, refreshes the flower label and checks daily task 4. The gift dialog
 * is closed after every onResult.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.NetworkErrorHandler;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

class SongListCallback3 extends NetworkTask<ApiTask> {
  final PlaySongAty activity; 
  
  SongListCallback3(final PlaySongAty activity, final Object... params) {
    super(params);
    this.activity = activity; 
  }
  
	@Override
	public boolean processItem(ArrayList<ApiTask> successedItems_out, int resumeIndex,
			int taskIndex, HashMap<String, Object> resultMap_out, final Object... params) throws Exception {
		// Returning true accepts each item without inspecting it.
		return true;
	}

	@Override
	public void onTaskResult(final int error, final 
          String errorMessage, final HashMap<String, Object> resultMap, final Object... params) {
		if (this.activity.giftDialog != null) {
			this.activity.giftDialog.dismiss();
			this.activity.giftDialog = null;
		}
		ToastUtils.showShort(this.activity,
				this.activity
						.getString(R.string.network_timeout));
	}

	@Override
	public void onResult(int what, Object obj, HashMap<String, Object> resultMap_out, final Object... params) {
		super.onResult(what, obj, resultMap_out, params);
		switch (what) {
		case 1:
			final String message = (String) obj;
			ToastUtils.showShort(this.activity, message);
			break;
		case 2:
			final String result = (String) obj;
			this.activity.showFavoriteAnimation(1);
			int giftType = 1;
			// The gift type defaults to 1 and is read from params only when exactly one parameter
			// is present; for example, params {2} skips the counter update.
			if ((params != null) && (params.length == 1))
				giftType = ((Integer) params[0]);
			if (giftType != 2){
				this.activity.flowerCount++;
				// Concatenating with an empty string turns the int into text for setText; for
				// example, 4 becomes "4".
				this.activity.flowerCountText.setText(""
						+ this.activity.flowerCount);
 				NetworkErrorHandler.getInstance().checkDailyTask(this.activity,
						4);
			}
			break;
		default:
			break;
		}
		// This close runs for code 1, code 2 and the default case alike.
		if (this.activity.giftDialog != null) {
			this.activity.giftDialog.dismiss();
			this.activity.giftDialog = null;
		}
	}
}
