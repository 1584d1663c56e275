/*
 * Handles the server reply to an add-to-blacklist request made from a MoreMenuDialog.Callback. It
 * parses the XML into a CodeName and shows a toast for codes 0, -1 and 1. Only code 1 changes
 * state: it asks the resident service to refresh friends, posts a message to BroadCastServer,
 * swaps the menu icon, sets the user and row to attention status -3 and redraws the list.
 */
package com.pelmezo.ktvdaren.popup;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class AddBlacklistCallback extends AbstractTask {
	CodeName result;
	final MoreMenuDialog.Callback owner;

	AddBlacklistCallback(MoreMenuDialog.Callback owner){
		this.owner = owner;
	}
	@Override
	public void onSuccess(byte[] xmlData) {
		try {
			// Any exception from parsing or handling is caught below and only printed, so a bad
			// reply shows no toast at all.
			ResultStrHandler handler = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), xmlData);
			if(result==null)result = new CodeName();
			result =handler.getResult();
			// A null result, or a code other than 0, -1 or 1, falls through without any toast or
			// change.
			if(result!=null)
			switch(result.getCode()){
	    	case 0:
	    		ToastUtils.showShort(owner.menu.context, "\u52a0\u5165\u9ed1\u540d\u5355\u5931\u8d25\uff01");
	    		break;
	    	case -1:
				ToastUtils.showShort(owner.menu.context, "\u8be5\u7528\u6237\u5df2\u5728\u9ed1\u540d\u5355\u4e2d");
	    		break;
	    	case 1:
				KtvDarenApplication application=(KtvDarenApplication)KtvDarenApplication.application;
				KtvdarenResidentServer.ServiceBinder binder = application.residentService;
				if(binder != null){
					binder.requestFriendUpdate();
				}
				ToastUtils.showShort(owner.menu.context, "\u52a0\u5165\u9ed1\u540d\u5355\u6210\u529f\uff01");	
				// The message carries the user id and state 2 under what 8.
				// RemoveBlacklistCallback sends the same shape with state 1.
				Message remoteAddFriendMsg = new Message();
				Bundle remoteAddFriendBundle = new Bundle();
				remoteAddFriendBundle.putInt("userid", owner.menu.userId);
				remoteAddFriendBundle.putInt("state",2);
				remoteAddFriendMsg.setData(remoteAddFriendBundle);
				remoteAddFriendMsg.what=8;
				BroadCastServer.handler.sendMessage(remoteAddFriendMsg);
				if(owner.menu.iconView!=null){
					owner.menu.iconView.setImageResource(R.drawable.helpbtn_removebackllist);
				}
				owner.menu.user.setAttentionStatus(-3);;//设置为互关黑名单示值
				owner.menu.userView.setAttentionStatus(-3);
				// Only in mode 2 is the attention count lowered by one, so a count of 12 becomes
				// 11. Other modes leave the count unchanged.
				if(owner.menu.mode==2){
					owner.menu.user.setAttentionCount(owner.menu.user.getAttentionCount()-1);
				}
				// Redraws the list so the row picks up the new status of -3.
				owner.menu.adapter.notifyDataSetChanged();
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDataReceived(byte[] headData) {
		
	}

	@Override
	public void onTimeout() {
		ToastUtils.showShort(owner.menu.context, owner.menu.context.getResources().getString(R.string.network_timeout));
		
	}

}
