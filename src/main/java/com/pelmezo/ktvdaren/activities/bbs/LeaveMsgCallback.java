/*
 * Handles the server reply to a message left in LeaveMsgDetailsAty. The result code is taken from
 * the tagResult element, and "0" means success. On success the keyboard is hidden and
 * LeaveMsgSaveTask starts when a floor host is set. If the loadingMore flag is also on, the new
 * message is appended to the local list and scrolled into view. Any other code shows a failure
 * toast, and network errors are ignored.
 */
package com.pelmezo.ktvdaren.activities.bbs;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdarenlib.model.history.SongItem;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Date;

/**
 * 每条留言回复后的回调类
 */
class LeaveMsgCallback extends ApiRequest {

	final LeaveMsgDetailsAty detailsActivity;


	LeaveMsgCallback(LeaveMsgDetailsAty activity, RequestSpec spec) {
		super(spec);
		this.detailsActivity = activity;
	}


	@SuppressLint("NewApi")
	@Override
	public void onSuccess(String response) {

		// An empty response is dropped silently, with no toast and no list change.
		if (!"".equals(response)) {
			int pos = response.indexOf("<tagResult>");

			// The result code sits between the tags; 11 is the length of "<tagResult>". Without
			// either tag the code is taken as empty, which counts as a failure.
			int end = response.lastIndexOf("</tagResult>");
			String number = (pos < 0 || end < pos + 11) ? "" : response.substring(pos + 11,
					end);
			
			if(number.equals("0")){
				ToastUtils.showShort(detailsActivity, "留言成功");
				
				detailsActivity.inputMethod.hideSoftInputFromWindow(detailsActivity.replyInput.getWindowToken(), 0); // 隐藏键盘
				
				if (detailsActivity.floorHostId != null) {

					AsyncTask<Void, Void, Void> task = new LeaveMsgSaveTask(this);
					try {
						// From Honeycomb on, execute() runs tasks one at a time, so the thread
						// pool executor lets this task run in parallel. Older versions fall back
						// to execute().
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							task.execute();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
				
			}else{
				ToastUtils.showShort(detailsActivity, "留言失败");
				Logger2.warn("first", number.equals("0") + "  " + response);

			}
			
			

			// This runs only when the reply succeeded.
			if (number.equals("0") && detailsActivity.loadingMore) {

				// The entry is built locally instead of reloaded, reusing SongItem's fields: cate
				// holds the nickname, number the encrypted user id, name the message text and
				// language the formatted time.
				SongItem msg = new SongItem();
				msg.setCate(detailsActivity.currentUser.getUsernick());
				msg.setNumber(detailsActivity.currentUser.getEncryptuserid());
				msg.setName(detailsActivity.replyInput.getText().toString());

				msg.setLanguage(detailsActivity.timeFormat.format(new Date(System
						.currentTimeMillis())));

				detailsActivity.messages.add(msg);
				
				// The input is cleared only after its text was copied into the message above.
				// Swapping these steps would store an empty message.
				detailsActivity.replyInput.setText(""); // 发出消息后, 清空输入框

				detailsActivity.replyAdapter.notifyDataSetChanged();

				if (detailsActivity.messages.size() > 0) {
					detailsActivity.messageList.setSelection(detailsActivity.messages.size() - 1);
					
				}
			}

		}
	}


	@Override
	public void onError(VolleyError error) {
		// 无操作
	}

}
