/*
 * Shows the user's feedback conversation as a chat list and lets them reply. onCreate scales
 * avatar and margin sizes to screen density, clears the feedback notification and collects device
 * and account details into deviceInfo. It then opens the library's default conversation and starts
 * a sync whose results go to FeedbackSyncListener. ConversationAdapter reads replies straight from
 * feedbackConversation on every call, placing developer replies on the left with the app icon and
 * the user's on the right with their avatar. Unsent text is kept across onStop and onResume, and
 * onDestroy releases the held objects.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.RoundCornerImageView;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.ChorusDetail;
import com.pelmezo.ktvdarenlib.util.BitmapUtils;
import com.pelmezo.ktvdarenlib.util.MiscUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *@ClassName	@TDConversationActivity.java
 *@Description  意见反馈显示列表
 */
public class TDConversationActivity extends Activity {
	com.umeng.fb.FeedbackAgent feedbackAgent;
	com.umeng.fb.model.Conversation feedbackConversation;

	ListView replyList;
	EditText replyInput;
	ConversationAdapter adapter;
	Map<String, String> deviceInfo;
	
	private ChorusDetail userInfo;
	private String userName = "";	

	String draftText = "";
	InputMethodManager inputMethodManager = null;

	/**
	 * Receives sync results; it is passed to sync in registerReplyListener.
	 */
	com.umeng.fb.model.Conversation.SyncListener replyListener = new FeedbackSyncListener(this);

	/**
	 * Sizes in pixels, rescaled in every onCreate. Being static, the latest values are shared by
	 * all instances of this activity.
	 */
	private static int iconSize = 70;
	private static int bubbleMargin = 15;
	private static float densityScale = 0;

	private Bitmap defaultAvatar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umeng_fb_activity_conversation);
		
		//　适配dpi不同的情况
		densityScale = getResources().getDisplayMetrics().density / 1.5f;
		iconSize = (int) (70 * densityScale);
		bubbleMargin = (int) (15 * densityScale);

		//　取消意见反馈消息通知
        NotificationManager nm = 
        		(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted with this tag and id 0.
        nm.cancel("com.pelmezo.ktvdaren.fb", 0);
		
		fillDeviceInfo();
		// Any failure while wiring the conversation or the views ends the activity.
		try	{
			feedbackAgent = new com.umeng.fb.FeedbackAgent(this);
			feedbackConversation = feedbackAgent.getDefaultConversation();
			replyList = (ListView) findViewById(R.id.umeng_fb_reply_list);
			adapter = new ConversationAdapter(this);
			replyList.setAdapter(adapter);
			registerReplyListener();
			findViewById(R.id.bttn_faq).setOnClickListener(new TDFaqClickListener(this));
			findViewById(R.id.btn_umeng_fd_conversation_contact_entry).setOnClickListener(new ContactOpenListener(this));
			findViewById(R.id.umeng_fb_back).setOnClickListener(new FinishClickListener(this));
			replyInput = (EditText) findViewById(R.id.umeng_fb_reply_content);
			findViewById(R.id.umeng_fb_send).setOnClickListener(new SendFeedbackListener(this));
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	/**
	 * Returns a JSON string holding the MAC address and a device id. It returns null if anything
	 * throws, for example when a system service or permission is unavailable.
	 */
	public static String buildDeviceInfo(Context context) {
		try {
			JSONObject deviceInfo = new JSONObject();
			String deviceInfoString = null;
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifiManager.getConnectionInfo().getMacAddress();
			// The MAC is stored under its own key even when it also becomes the device id.
			deviceInfo.put("mac", mac);
			// 无设备号时依次使用MAC地址、ANDROID_ID
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = mac;
			}
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			deviceInfo.put("device_id", deviceId);
			deviceInfoString = deviceInfo.toString();
			return deviceInfoString;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the key-value details for the feedback. DeviceInfo holds the JSON from
	 * buildDeviceInfo when that is not null, and the user keys come from the current account.
	 */
	private void fillDeviceInfo() {
		deviceInfo = new HashMap<String, String>();
		String info = buildDeviceInfo(this);
		if (info != null) {
			deviceInfo.put("DeviceInfo", info);
		}
		
		UserInfoEntity odb_user = AccountManager.getInstance().getCurrentUser(this);
		// A logged-in user also sets userName. With no user, only a non-empty userName held from
		// before is added.
		if(odb_user != null) {
			userName = odb_user.getUsername();		
			deviceInfo.put("UserID:", String.valueOf(odb_user.getUserid()));
			deviceInfo.put("UserName", odb_user.getUsername());
			deviceInfo.put("NickName", odb_user.getUsernick());
		}else if (!"".equals(userName)) {
			// 未登录时使用已有的用户名
			deviceInfo.put("UserName", userName);
		}
	}

	/**
	 * Starts a sync of the default conversation; results arrive at replyListener.
	 */
	void registerReplyListener() {
		feedbackConversation.sync(replyListener);
	}

	/**
	 * Builds rows from the conversation's reply list, choosing side, background and avatar for
	 * each reply.
	 */
	class ConversationAdapter extends BaseAdapter {
		LayoutParams avatarLeftParams;
		LayoutParams bubbleLeftParams;
		LayoutParams avatarRightParams;
		LayoutParams bubbleRightParams;

		Context context;
		LayoutInflater inflater;

		class ViewHolder{
			RoundCornerImageView iconView;
			TextView dateView;
			TextView contentView;
		}

		public ConversationAdapter(Context context){
			// Left params are for developer replies and right params for the user's. Each bubble
			// is placed beside the avatar view by its id and top-aligned with it, with
			// bubbleMargin between them.
			avatarLeftParams = new LayoutParams(iconSize, iconSize);
			bubbleLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			avatarRightParams = new LayoutParams(iconSize, iconSize);
			bubbleRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			this.context = context;
			inflater = LayoutInflater.from(this.context);

			// Decoded once here into the activity's field and recycled in onDestroy.
			defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

			avatarLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			bubbleLeftParams.addRule(RelativeLayout.RIGHT_OF, R.id.umeng_fb_reply_icon);
			bubbleLeftParams.addRule(RelativeLayout.ALIGN_TOP, R.id.umeng_fb_reply_icon);
			bubbleLeftParams.leftMargin = bubbleMargin;

			avatarRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			bubbleRightParams.addRule(RelativeLayout.LEFT_OF, R.id.umeng_fb_reply_icon);
			bubbleRightParams.addRule(RelativeLayout.ALIGN_TOP, R.id.umeng_fb_reply_icon);
			bubbleRightParams.rightMargin = bubbleMargin;
		}

		@Override
		public int getCount() {
			List<com.umeng.fb.model.Reply> replyList = null;
			if(feedbackConversation != null)
				replyList = feedbackConversation.getReplyList();
			// Zero when there is no conversation or no reply list, so the list stays empty instead
			// of failing.
			return replyList == null ? 0 : replyList.size();
		}

		@Override
		public Object getItem(int position) {
			// Reads the same list as getCount, so valid positions follow its size.
			return feedbackConversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			// Row views are recycled; the holder keeps their child views so they are not looked up
			// again on each bind.
			if(null == view) {
				view = inflater.inflate(R.layout.umeng_fb_list_item, null);

				holder = new ViewHolder();
				holder.iconView = (RoundCornerImageView) view.findViewById(R.id.umeng_fb_reply_icon);
				holder.dateView = (TextView) view.findViewById(R.id.umeng_fb_reply_date);
				holder.contentView = (TextView) view.findViewById(R.id.umeng_fb_reply_content);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			com.umeng.fb.model.Reply reply =
				(com.umeng.fb.model.Reply) feedbackConversation.getReplyList().get(position);

			// Layout params and background are set on every bind, because a recycled row may last
			// have shown a reply from the other side.
			if(reply instanceof com.umeng.fb.model.DevReply){
				//developer reply
				holder.iconView.setLayoutParams(avatarLeftParams);
				holder.contentView.setLayoutParams(bubbleLeftParams);
				holder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_left_bg);
				// The app icon, with corners rounded at factor 0.2, stands for the developer.
				holder.iconView.setImageBitmap(BitmapUtils.roundCorners(defaultAvatar, 0.2f));
			}else{
				//user reply
				holder.iconView.setLayoutParams(avatarRightParams);
				holder.contentView.setLayoutParams(bubbleRightParams);
				holder.contentView.setBackgroundResource(R.drawable.umeng_fb_reply_right_bg);
				loadAvatar(holder.iconView);
			}

			// The date is formatted with the device's default date-time style.
			holder.dateView.setText(SimpleDateFormat.getDateTimeInstance().format(reply.getDatetime()));
			holder.contentView.setText(reply.getContent());
			return view;
		}
	}
	
    /**
     * Resolves the avatar URL from userInfo's thumbnail: its full URL when present, else a path
     * built from the user id and the URL-encoded file name. With no userInfo or thumbnail, or on
     * an encoding failure, the URL stays null and the view gets the default head image resource.
     */
    public void loadAvatar(RoundCornerImageView imageheader) {
    	ImageSource imagesource = (userInfo == null) ? null : userInfo.getThumbnail();
    	String requestUrl = null;
		if (imagesource != null) {
			requestUrl = imagesource.getFullUrl();
			if (MiscUtils.isEmptyString(requestUrl, false)) {
				try {
					requestUrl = "http://www.songhall.example/userdata/" + userInfo.getUserId()
							+ File.separator + "photo" + File.separator
							+ URLEncoder.encode(imagesource.getFileName(), "UTF-8");
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
			}
		}
		imageheader.loadUrlWithResource(requestUrl, R.drawable.personalinfo_defaultheadimage_style2);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Keeps unsent text so onResume can put it back.
    	draftText = replyInput.getText().toString();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// An empty draft is not restored. Otherwise the text is refilled and the cursor is placed
    	// after the last character.
    	if(!"".equals(draftText)) {
    		replyInput.setText(draftText);
    		replyInput.requestFocus();
    		replyInput.setSelection(draftText.length());
    	}
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	feedbackAgent = null;
    	// A null map would throw here; the catch absorbs that, and the field is cleared either
    	// way.
    	try	{
    		deviceInfo.clear();
    	} catch(NullPointerException e){
    	} finally {
			deviceInfo = null;
    	}
    	userInfo = null;
    	adapter = null;
    	inputMethodManager = null;
    	try	{ 
    		defaultAvatar.recycle(); 
    	} catch(NullPointerException e) {
    	} finally {
    		defaultAvatar = null;
    	}
    	// A last sync is made with a null listener in place of replyListener before the reference
    	// is dropped.
    	if (feedbackConversation != null) {
    		feedbackConversation.sync((com.umeng.fb.model.Conversation.SyncListener)null);
    	}
    	feedbackConversation = null;
    	userName = null;
    	replyInput = null;
    }
    
}
