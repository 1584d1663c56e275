/*
 * Handles the server reply to a follow request for one user. onResponse parses the XML into a code
 * and a name and closes the activity's progress popup with a code chosen from that result. On
 * success it also saves the friend locally, notifies BroadCastServer and marks the matching list
 * entry. Both onResponse and onTimeout then use args[0] as the tag of the list row that sent the
 * request and enable its operations again; onParse only logs.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.pelmezo.ktvdaren.model.AttentionFansItemView;
import com.pelmezo.ktvdaren.services.BroadCastServer;
import com.pelmezo.ktvdarenlib.XMLHandler.ResultStrHandler;
import com.pelmezo.ktvdarenlib.database.FriendsListHelper;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.CodeName;
import com.pelmezo.ktvdarenlib.model.UserDetail;
import com.pelmezo.ktvdarenlib.util.AbstractCallback;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.XmlParser;

class AttentionResponseHandler extends AbstractCallback {
	/**
	 * Last parsed result; replaced on every response.
	 */
	CodeName result;
	final AttentionFansTabActivity activity;
	/**
	 * User details saved to the friends database on success; may be null, in which case the save
	 * is skipped.
	 */
	final UserDetail friend;
	/**
	 * Id of the followed user, used for the database row and the broadcast message.
	 */
	final int userId;
	
	AttentionResponseHandler(AttentionFansTabActivity activity, UserDetail friend, int userId) {
		super();
		this.activity = activity;
		this.friend = friend;
		this.userId = userId;
	}
	
	@Override
	public void onResponse(byte[] inString, Object... args) {
		try {
            XmlParser<ResultStrHandler> xmlParser = new XmlParser<ResultStrHandler>();
            ResultStrHandler handler = xmlParser.parse(new ResultStrHandler(), inString);
            if(result == null) {
            	result = new CodeName();
            }

            result = handler.getResult();
            if(result != null){
                // The popup is dismissed with 1 for code 1, with 5 for code 0, with -1 for -1 and
                // with -3 for -3; any other code leaves it open.
                switch (result.getCode()) {
                    case 1:
	                    if(activity.progressPopup != null) {
	                    	activity.progressPopup.dismiss(1);
	                    }
                            // ignoreBroadcast is set only on success; the failure codes leave it
                            // as it was.
                            activity.ignoreBroadcast= true;
                            if(friend != null){
								Log.d("AttentionFansTabActivityLOG", "加关注好友到数据库");
								ImageSource imageSource = friend.getPhoto();
								// Without a photo both image fields are saved as empty strings;
								// otherwise the folder URL and the file name are stored
								// separately.
								String largeImage = imageSource == null ? "" : imageSource.getFolderUrl();
								String smallImage = imageSource == null ? "" : imageSource.getFileName();
	
								FriendsListHelper.saveFriend(activity,
										userId, 
										friend.getNickName(),
										friend.getSignature(), 
										largeImage,
										smallImage);
	                            FriendsListHelper.setRefreshPending(true);
                            }
							// Two messages go to BroadCastServer: an empty what=2, then what=8
							// carrying this userId with state 0.
							BroadCastServer.handler.sendEmptyMessage(2);
                            Message msg = new Message();
                            Bundle b = new Bundle();  
                            b.putInt("userid", userId);  
                            b.putInt("state", 0);  
                            msg.setData(b);
                            msg.what = 8;  
							BroadCastServer.handler.sendMessage(msg);
                            //修改关注用户的可访问次数
							int intValue = Integer.valueOf(result.getName());
							Logger2.log("AttentionFansTabActivityLOG", "attentionId = " + intValue);
							// intValue is the reply's name field parsed as a user id; a
							// non-numeric value throws inside the try, so the catch schedules the
							// popup dismissal and the list update is skipped.
							UserDetail bean = activity.adapter.findByUserId(intValue);
							if(bean != null) {
								bean.setVisits(1);
							}
							// updateItem also runs when no user matched, receiving null.
							activity.adapter.updateItem(bean);
							activity.adapter.notifyDataSetChanged();
                        
                        break;
                    case 0:
	                    if(activity.progressPopup != null) {
	                    	activity.progressPopup.dismiss(5);
	                    }
	                        break;
                        
                    case -1:
	                    if(activity.progressPopup != null) {
	                    	activity.progressPopup.dismiss(-1);
	                    }
	                        break;
	                        
                    case -3:
                	// 加关注失败，对方屏蔽了陌生人订阅
	                    if(activity.progressPopup != null) {
	                    	activity.progressPopup.dismiss(-3);
	                    }
	                    break;
                    default:
                        break;
                }
            }
            Logger2.log("AttentionFansTabActivityLOG", "取消关注货取返回数据 = " + result.getCode() + "   str = " + result.getName());
            
        } catch (Exception e) {
            // Any parse or processing failure lands here; the popup gets a scheduled dismissal
            // instead of a result code, and the row is still re-enabled below.
            e.printStackTrace();
            if(activity.progressPopup != null) {
            	activity.progressPopup.scheduleTryDismiss();
            }

        }
      //请求网络后将Tag对应的Item恢复可操作状态
        if(args != null && args.length > 0) {
        	// args[0] must be an Integer tag; the cast runs outside the try, so any other type
        	// throws from this method.
        	Logger2.log("AttentionFansTabActivityLOG", "(Integer)objects[0] = " + (Integer)args[0]);
			View item = activity.listView.findViewWithTag((Integer)args[0]);
        	// If no view carries the tag, or it is another view type, nothing is re-enabled.
        	if(item != null && item instanceof AttentionFansItemView) {
        		Logger2.log("AttentionFansTabActivityLOG", "设置状态");
        		((AttentionFansItemView) item).setmOperationEnable(true);
        	}
        }
    }

    @Override
    public void onParse(byte[] inString, Object... args) {
        // Only logs the tag; all parsing happens in onResponse.
        if(args != null && args.length > 0) {
        	Logger2.log("AttentionFansTabActivityLOG", "HandleAsync objecttag = " + args[0]);
        }
    }

	@Override
	public void onTimeout(Object... args) {
		Logger2.log("AttentionFansTabActivityLOG", "网络超时");
    	if(args != null && args.length > 0) {
        	Logger2.log("AttentionFansTabActivityLOG", "网络超时 objecttag = " + args[0]);
        }
		// A timeout gets the same scheduled popup dismissal as a failed parse, and the row is
		// re-enabled the same way.
		if(activity.progressPopup != null) {
			activity.progressPopup.scheduleTryDismiss();
        }
      //请求网络后将Tag对应的Item恢复可操作状态
        if(args != null && args.length > 0) {
        	Logger2.log("AttentionFansTabActivityLOG", " Timeout (Integer)objects[0] = " + (Integer)args[0]);
			View item = activity.listView.findViewWithTag((Integer)args[0]);
        	if(item != null && item instanceof AttentionFansItemView) {
        		Logger2.log("AttentionFansTabActivityLOG", " Timeout 设置状态");
        		((AttentionFansItemView) item).setmOperationEnable(true);
        	}
        }
	}
	
}
