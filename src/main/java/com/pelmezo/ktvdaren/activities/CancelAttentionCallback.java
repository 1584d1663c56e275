/*
 * Handles the server's reply to an unfollow request from SearchPersonActivity. Code 1 closes the
 * loading dialog, posts message 2 to BroadCastServer and resets the sequence of the listing whose
 * id the reply names; codes 0 and -1 only close the dialog with a mapped code. After any reply or
 * timeout, the list row tagged with objects[0] is re-enabled.
 */
package com.pelmezo.ktvdaren.activities;

import android.view.View;

import com.pelmezo.ktvdaren.model.SearchPersonItemView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.ListingInfo;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class CancelAttentionCallback extends AbstractCallback {
	final SearchPersonActivity activity;
	
	CancelAttentionCallback(SearchPersonActivity act) {
		super();
		activity = act;
	}


	/**
	 * Holds the last parsed code and name; it is replaced on every response.
	 */
	CodeName result;
	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(byte[] bytes, Object... objects) {
		try {
			ResultStrHandler resultHandler = new ResultStrHandler();
			resultHandler = new XmlParser<ResultStrHandler>().parse(resultHandler, bytes);
			if (result == null) {
				result = new CodeName();
			}
			result = resultHandler.getResult();
			
			if (result != null) {
				switch (result.getCode()) {
					case 1: {
						if (activity.loadingDialog != null)activity.loadingDialog.dismiss(1);
						BroadCastServer.handler.sendEmptyMessage(2);
						Logger2.log(activity.logTag, "attentionId = " + result.getName());
						// A non-numeric name throws here, so the catch schedules the dialog to
						// close and the adapter item keeps its old sequence.
						int attentionId = Integer.valueOf(result.getName());
						Logger2.log(activity.logTag, "attentionId value = " + attentionId);
						ListingInfo info = activity.adapter.findItemById(attentionId);
						if (info != null) {
							// Sequence 0 undoes the 1 that AddAttentionCallback sets after a
							// follow.
							info.setSequence(0);
						}
						activity.adapter.updateItem(info);
						activity.adapter.notifyDataSetChanged();
						break;
					}
					case 0: {
						// Code 0 is passed on as 5, which CancelAttentionResultListener shows as a
						// failed unfollow; unlike the follow callback there is no -3 case.
						if (activity.loadingDialog != null) activity.loadingDialog.dismiss(5);
						break;
					}
					case -1: {
						if (activity.loadingDialog != null) activity.loadingDialog.dismiss(-1);
						break;
					}
				}
			} 
			Logger2.log(activity.logTag, "取消关注货取返回数据 = " + result.getCode() + "   str = " + result.getName());
		} catch (Exception e) {
			e.printStackTrace();
			if (activity.loadingDialog != null) activity.loadingDialog.scheduleTryDismiss();
		}
		
		// Reached after both success and the catch, so the tagged row is re-enabled even when the
		// reply could not be parsed.
		if (objects != null && objects.length > 0) {
			Logger2.log(activity.logTag, "(Integer)objects[0] = " + ((Integer)objects[0]));
			
			View view = activity.listView.findViewWithTag(((((Integer)objects[0]))));
			if (view != null && view instanceof SearchPersonItemView) {
				Logger2.log(activity.logTag, "设置状态");
				((SearchPersonItemView) view).setmOperationEnable(true);
			}
		}
	}


	@Override
	public void onParse(byte[] bytes, Object... objects) {
		if(objects != null && objects.length > 0)
			Logger2.log(activity.logTag, "取消中 HandleAsync  objecttag = " + objects[0]);
	}


	@Override
	public void onTimeout(Object... objects) {
		Logger2.log(activity.logTag, "网络超时");
		// A timeout changes no item; it only closes the dialog on a schedule and re-enables the
		// tagged row.
		if (activity.loadingDialog != null) activity.loadingDialog.scheduleTryDismiss();
		if(objects != null && objects.length > 0)
			Logger2.log(activity.logTag, "取消中 网络超  objecttag = " + objects[0]);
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
