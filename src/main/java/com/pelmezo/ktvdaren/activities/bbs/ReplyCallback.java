/*
 * Handles the server response to a reply sent from BBSMessageActivity. A tagResult value of "0"
 * dismisses the sending dialog with 1, clears and unfocuses the input, and may append the reply
 * locally. It also saves the topic on a background task and sends message 3 to
 * BroadCastServer.handler. Any other value dismisses with -2, and a network error dismisses with
 * -1.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.history.SongHistory;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;

class ReplyCallback extends ApiRequest {

	final BBSMessageActivity activity;
	final String content;

	ReplyCallback(BBSMessageActivity activity, RequestSpec spec, String content) {
		super(spec);
		this.activity = activity;
		this.content = content;
	}

	@Override
	public void onSuccess(String result) {
		// A result missing either tag yields an empty code, which is handled as a failure.
		int tagBegin = result.indexOf("<tagResult>");
		int tagEnd = result.indexOf("</tagResult>");
		// For "<tagResult>0</tagResult>" the begin index is 0 and the tag length 11, so
		// substring(11, 12) gives "0". A closing tag placed before the opening tag also gives an
		// empty code.
		String returnResult = (tagBegin < 0 || tagEnd < tagBegin + "<tagResult>".length()) ? ""
				: result.substring((tagBegin + "<tagResult>".length()), tagEnd);
		if (returnResult.equals("0")) {
			if (activity.sendingDialog != null)
				activity.sendingDialog.dismiss(1);
			activity.contentEdit.setText("");
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
			// append the new reply locally when the last page is already shown
			if (activity.adapter != null && content != null && (activity.adapter.getMessageCount() + 29) / 30 == (activity.adapter.getReplyCount() + 29) / 30) {
				// The reply travels in a SongHistory: album holds the text, song the poster's head
				// image, title the encrypted user id and artist the nickname. A missing current
				// user leaves the last three null.
				SongHistory history = new SongHistory();
				history.setAlbum(content);
				history.setRank(0);
				history.setTime("刚刚");
				UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(activity);
				history.setSong(userInfo == null ? null : ImageSource.parse(userInfo.getUserhead()));
				history.setTitle(userInfo == null ? null : userInfo.getEncryptuserid());
				history.setArtist(userInfo != null ? userInfo.getUsernick() : null);
				activity.adapter.addMessage(history);
			}
			if (activity.detailEntity != null) {
				AsyncTask<Void, Void, Void> task = new SaveTopicTask(this);
				try {
					// From API 11 on, plain execute runs tasks one at a time, so the thread pool
					// lets this save run alongside other tasks. Any failure to start is only
					// printed.
					if (Build.VERSION.SDK_INT >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
					} else {
						task.execute(new Void[] {});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			BroadCastServer.handler.sendEmptyMessage(3);
		} else {
			if (activity.sendingDialog != null)
				activity.sendingDialog.dismiss(-2);
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onError(VolleyError error) {
		if (activity.sendingDialog != null)
			activity.sendingDialog.dismiss(-1);
	}

}
