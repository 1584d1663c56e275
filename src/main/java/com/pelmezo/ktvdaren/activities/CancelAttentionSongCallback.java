/*
 * Handles the server's reply to a song-related unfollow request from SearchPersonActivity. The
 * reply is read as a SearchHint whose hint id acts as the status code and whose hint type holds
 * the listing id. Code 1 closes the dialog, posts message 2 to BroadCastServer and clears the
 * listing's tag; codes 0 and -1 only close the dialog, and the tagged row is re-enabled after any
 * reply or timeout.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.SearchPersonItemView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultHandler;
import com.pelmezo.ktvdarenlib.model.ListingInfo;
import com.pelmezo.ktvdarenlib.model.SearchHint;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class CancelAttentionSongCallback extends AbstractCallback {
	final SearchPersonActivity activity;
	
	CancelAttentionSongCallback(SearchPersonActivity act) {
		activity = act;
	}


	/**
	 * Holds the last parsed hint; it is replaced on every response.
	 */
	SearchHint result;
	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(byte[] bytes, Object... objects) {
		try {
			ResultHandler resultHandler = new ResultHandler();
			// ResultHandler returns a SearchHint rather than a code and name, so the status is
			// read from getHintId and the id from getHintType.
			resultHandler = new XmlParser<ResultHandler>().parse(resultHandler, bytes);
			if (result == null) {
				result = new SearchHint();
			}
			result = resultHandler.getResult();
			
			if (result != null) {
				switch (result.getHintId()) {
					case 1: {
						if (activity.loadingDialog != null)activity.loadingDialog.dismiss(1);
						BroadCastServer.handler.sendEmptyMessage(2);
						Logger2.log(activity.logTag, "attentionId = " + result.getHintType());
						// A hint type that is not a number throws, which the catch turns into a
						// scheduled dialog dismissal with no item change.
						int attentionId = Integer.valueOf(result.getHintType());
						Logger2.log(activity.logTag, "attentionId value = " + attentionId);
						ListingInfo info = activity.adapter.findItemById(attentionId);
						if (info != null) {
							// Tag 0 is set on the listing named by the reply, instead of the
							// sequence field the person callbacks use.
							info.setTag(0);
						}
						activity.adapter.updateItem(info);
						activity.adapter.notifyDataSetChanged();
						break;
					}
					case 0: {
						// Code 0 maps to dispose code 5, the failure value of this package's
						// result listeners.
						if (activity.loadingDialog != null) activity.loadingDialog.dismiss(5);
						break;
					}
					case -1: {
						if (activity.loadingDialog != null) activity.loadingDialog.dismiss(-1);
						break;
					}
				}
			} 
			Logger2.log(activity.logTag, "取消关注货取返回数据 = " + result.getHintId() + "   str = " + result.getHintText());
		} catch (Exception e) {
			e.printStackTrace();
			if (activity.loadingDialog != null) activity.loadingDialog.scheduleTryDismiss();
		}
		
		// Runs after success or the catch alike, re-enabling the row whose view tag equals the
		// Integer in objects[0].
		if (objects != null && objects.length > 0) {
			Logger2.log(activity.logTag, "(Integer)objects[0] = " + ((Integer)objects[0]));
			
			View view = activity.listView.findViewWithTag(((((Integer)objects[0]))));
			if (view != null && view instanceof SearchPersonItemView) {
				Logger2.log(activity.logTag, "设置状态");
				((SearchPersonItemView) view).setmOperationEnable(true);
			}
		}
	}


	/**
	 * All parsing is done in onResponse, so this hook has nothing to do.
	 */
	@Override
	public void onParse(byte[] bytes, Object... objects) {
		
	}


	@Override
	public void onTimeout(Object... objects) {
		Logger2.log(activity.logTag, "网络超时");
		if(objects != null && objects.length > 0)
			Logger2.log(activity.logTag, "网络超时 objecttag = " + objects[0]);
		// On timeout the dialog is closed on a schedule and the tagged row re-enabled; no item
		// changes.
		if (activity.loadingDialog != null) activity.loadingDialog.scheduleTryDismiss();
		if (objects != null && objects.length > 0) {
			Logger2.log(activity.logTag, " Timeout (Integer)objects[0] = " + ((Integer)objects[0]));
			View view = activity.listView.findViewWithTag(((((Integer)objects[0]))));
			if (view != null && view instanceof SearchPersonItemView) {
				Logger2.log(activity.logTag, " Timeout 设置状态");
				((SearchPersonItemView) view).setmOperationEnable(true);
			}
		}
	}

}
