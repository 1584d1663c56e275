/*
 * Handles the server reply to posting a comment, letting the XML result code decide the outcome.
 * On code 1 it closes the loading dialog with status 1, empties the input and mentions, and hides
 * the keyboard. It then puts a locally built comment at the top of the list without reloading,
 * signals the broadcast handler and starts a family sort task for the user. Any other code closes
 * the dialog with 5 and hides the keyboard, while a missing result or a network error closes it
 * with -1.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.VolleyError;
import com.pelmezo.ktvdaren.activities.family.FamilyHelper;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChannelInfo;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.network.ApiRequest;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class PostCommentCallback extends ApiRequest {
	final String content;
	final PinglunBriefActivity activity;
	PostCommentCallback(PinglunBriefActivity activity, RequestSpec spec,String content){
		super(spec);
		this.activity=activity;
		this.content=content;
	}

	@Override
	public void onSuccess(String result) {
		@SuppressWarnings("rawtypes")
		XmlParser parser = new XmlParser();
		final ResultStrHandler rHandler = new ResultStrHandler();
		// getBytes uses the platform default charset to turn the reply text back into bytes for
		// the parser.
		parser.parse(rHandler, result.getBytes());
		//获取返回值
		CodeName codeName = rHandler.getResult();
		if (codeName != null) {
			int rs = codeName.getCode();
			Log.d(activity.logTag, "\u8bc4\u8bba\u8fd4\u56de\u503c\u7ed3\u679c = " + rs);
			if (rs == 1){
				//成功
				if (activity.loadingDialog != null)
					activity.loadingDialog.dismiss(1);
				// 清空内容
				activity.contentEdit.setText("");
				activity.clearMentions();
				// 关闭软键盘
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
				// 刷新页面
				ChannelInfo info = new ChannelInfo();
				info.setName(content);
				info.setId(0);
				info.setAvatarUrl("\u521a\u521a");
				info.setCount(0);
				UserInfoEntity currentUser = AccountManager.getInstance().getCurrentUser(activity);
				info.setUser(currentUser==null?null:ImageSource.parse(currentUser.getUserhead()));
				//userid
				info.setLevel(Integer.parseInt(activity.curUserId));
				info.setDesc(currentUser==null?null:currentUser.getUsernick());
				activity.commentAdapter.addCommentFirst(info);
				BroadCastServer.handler.sendEmptyMessage(3);
				if (activity.curUserId != null) {
					try {
						new FamilyHelper.FamilySortTask(Integer.parseInt(activity.curUserId), 3).start();
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}else{
				if (activity.loadingDialog != null)
					activity.loadingDialog.dismiss(5);
				((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.contentEdit.getWindowToken(), 0);
			}
		} else {
			if (activity.loadingDialog != null)
				activity.loadingDialog.dismiss(-1);
		}
	}

	@Override
	public void onError(VolleyError e) {
		if (activity.loadingDialog != null)
			activity.loadingDialog.dismiss(-1);
	}
	
}
