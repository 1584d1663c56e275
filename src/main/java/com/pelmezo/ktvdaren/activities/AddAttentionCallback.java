/*
 * Handles the server's reply to a follow request made from SearchPersonActivity. On success code 1
 * it closes the loading dialog, saves the followed listing as a local friend, asks the bound
 * resident service to refresh friends, posts message 2 to BroadCastServer and marks the matching
 * adapter item. Other known codes only close the dialog with a mapped code. After any reply or
 * timeout, the list row tagged with the Integer in objects[0] is re-enabled.
 */
package com.pelmezo.ktvdaren.activities;

import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.SearchPersonItemView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.ListingInfo;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class AddAttentionCallback extends AbstractCallback {
	final SearchPersonActivity activity;
	/**
	 * The listing that was followed; when it is non-null, its type, subtitle, owner and logo are
	 * stored as a friend on success.
	 */
	final ListingInfo attentionPerson;
	
	AddAttentionCallback(SearchPersonActivity act, ListingInfo attentionValue) {
		super();
		activity = act;
		attentionPerson = attentionValue;
	}


	/**
	 * Holds the last parsed reply; the field outlives a single call and is replaced on every
	 * response.
	 */
	CodeName result;
	@Override
	@SuppressWarnings("unchecked")
	public void onResponse(byte[] bytes, Object... objects) {
		try {
			ResultStrHandler resultHandler = new ResultStrHandler();
			// The XML reply yields a code and a name: the code picks the branch below and, on code
			// 1, the name carries the id of the followed listing as text.
			resultHandler = new XmlParser<ResultStrHandler>().parse(resultHandler, bytes);
			if (result == null) {
				result = new CodeName();
			}
			result = resultHandler.getResult();

			if (result != null) {
				switch (result.getCode()) {
					case 1: {
						if (activity.loadingDialog != null)
							activity.loadingDialog.dismiss(1);
						if(attentionPerson != null){
							Log.d(activity.logTag, "加关注好友到数据库");
							ImageSource logoSource;
							logoSource = attentionPerson.getLogo();
							// A listing without a logo is saved with empty folder and file names
							// rather than null.
							String logoUrl = logoSource == null ? "" : logoSource.getFolderUrl();
							String logoFileName = logoSource == null ? "" : logoSource.getFileName();	
							FriendsListHelper.saveFriend(activity, attentionPerson.getType(), attentionPerson.getSubtitle(), attentionPerson.getOwner(), logoUrl, logoFileName);
							// The friend list is marked stale first, and if the resident service
							// is bound it is also asked to update now; with no binder only the
							// pending flag records the change.
							FriendsListHelper.setRefreshPending(true);
							KtvdarenResidentServer.ServiceBinder serviceBinder = ((KtvDarenApplication)activity.getApplication()).getResidentService();
			            	if(serviceBinder != null){
			            		serviceBinder.requestFriendUpdate();
			            	}
						}
						BroadCastServer.handler.sendEmptyMessage(2);
						// Integer.valueOf throws on a non-numeric name, which lands in the catch
						// below and schedules the dialog to close; the adapter item is then left
						// unchanged.
						int attentionId = Integer.valueOf(result.getName());
						Logger2.log(activity.logTag, "attentionId = " + attentionId);
						ListingInfo info = activity.adapter.findItemById(attentionId);
						if (info != null) {
							// Sequence 1 marks the listing after a follow; CancelAttentionCallback
							// sets it back to 0 after an unfollow.
							info.setSequence(1);
						}
						activity.adapter.updateItem(info);
						activity.adapter.notifyDataSetChanged();
						
						break;
					}
					case 0: {
						if (activity.loadingDialog != null)
							activity.loadingDialog.dismiss(5);
						break;
					}
					case -1: {
						if (activity.loadingDialog != null)
							activity.loadingDialog.dismiss(-1);
						break;
					}
					case -3: {
						if (activity.loadingDialog != null)
							activity.loadingDialog.dismiss(-3);
						break;
					}
				}
			} 
			Logger2.log(activity.logTag, "取消关注货取返回数据 = " + result.getCode() + "   str = " + result.getName());
		} catch (Exception e) {
			e.printStackTrace();
			if (activity.loadingDialog != null) activity.loadingDialog.scheduleTryDismiss();
		}
		
		// Runs whatever the reply was: the row view is looked up by the Integer tag in objects[0]
		// and re-enabled; a row no longer in the list's view hierarchy is not found and is
		// skipped.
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
		// Parsing happens in onResponse; this hook only logs the row tag.
		if(objects != null && objects.length > 0)
			Logger2.log(activity.logTag, "HandleAsync objecttag = " + objects[0]);
	}


	@Override
	public void onTimeout(Object... objects) {
		Logger2.log(activity.logTag, "网络超时");
		if(objects != null && objects.length > 0)
			Logger2.log(activity.logTag, "网络超时 objecttag = " + objects[0]);
		// On timeout nothing is saved: the dialog is closed on a schedule and the tagged row is
		// re-enabled, as after a response.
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
