/*
 * Handles the reply to a remove-from-blacklist request made from a MoreMenuDialog.Callback. It
 * parses the XML into a CodeName and shows a toast for codes 0, 1 and -1. On code 1 it also posts
 * a message to BroadCastServer, restores the add-friend icon, sets the user's attention status to
 * 3 and redraws the list.
 */
package com.pelmezo.ktvdaren.popup;

import android.os.Bundle;
import android.os.Message;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.util.AbstractTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class RemoveBlacklistCallback extends AbstractTask {
	CodeName result;
	final MoreMenuDialog.Callback owner;

	RemoveBlacklistCallback(MoreMenuDialog.Callback owner){
		this.owner = owner;
	}
	@Override
	public void onSuccess(byte[] xmlData) {
		try {
			// Errors from parsing or handling are only printed, so a bad reply shows nothing to
			// the user.
			ResultStrHandler handler = new XmlParser<ResultStrHandler>().parse(new ResultStrHandler(), xmlData);
			if(result==null)result = new CodeName();
			result =handler.getResult();
			// A null result, or a code outside 0, 1 and -1, shows nothing and changes nothing.
			if(result!=null)
			switch(result.getCode()){
	    	case 0:
	    		ToastUtils.showShort(owner.menu.context, "\u79fb\u9664\u9ed1\u540d\u5355\u5931\u8d25\uff01");
	    		break;
	    	case 1:
				ToastUtils.showShort(owner.menu.context, "\u79fb\u9664\u9ed1\u540d\u5355\u6210\u529f\uff01");
				// This is the same message shape as in AddBlacklistCallback, with what 8 and the
				// user id, but with state 1 instead of 2.
				Message listModifyMsg = new Message();
				Bundle listModifyMsgBundle = new Bundle();
				listModifyMsgBundle.putInt("userid", owner.menu.userId);
				listModifyMsgBundle.putInt("state",1);
				listModifyMsg.setData(listModifyMsgBundle);
				listModifyMsg.what=8;
				BroadCastServer.handler.sendMessage(listModifyMsg);
				if(owner.menu.iconView!=null){
					owner.menu.iconView.setImageResource(R.drawable.helpbtn_addfriend);
				}
				owner.menu.user.setAttentionStatus(3);;//设置为互不关注的示值
				owner.menu.adapter.notifyDataSetChanged();
				break;
	    	case -1:
				ToastUtils.showShort(owner.menu.context, "\u8be5\u7528\u6237\u4e0d\u5728\u9ed1\u540d\u5355\u4e2d");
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
