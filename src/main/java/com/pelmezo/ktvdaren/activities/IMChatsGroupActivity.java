/*
 * Hosts the IM screen's two tabs, "消息" (chat list) and "通知" (notifications), as fragments in one
 * container, switching by showing one fragment and hiding the other. onCreate builds the top bar
 * and tabs, reuses any fragments the FragmentManager kept under the tags "im" and "notification",
 * and opens the chat-list tab. Between onResume and onPause a receiver for
 * IMService.ACTION_CHATS_UPDATE reloads the chat list. The lifecycle methods also send IMService
 * an ACTION_UI_FOREGROUND intent that says whether this screen is in front.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.fragments.chat.ChatListFragment;
import com.pelmezo.ktvdaren.fragments.chat.IMNotificationFragment;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdarenlib.util.Logger2;

/**
 * IM消息与通知的Tab页面
 */
public class IMChatsGroupActivity extends FragmentActivity implements
		OnClickListener, TabLayout.OnItemClickListener {
	
	public static final String TAG = IMChatsGroupActivity.class.getSimpleName();
	private View topBackButton;
	private View topRightButton;
	private TextView titleView;
	
	private TabLayout tabLayout;
	public static final String[] TAB_TITLES = new String[]{"消息", "通知"};
	
	private ChatListFragment chatListFragment;
	private IMNotificationFragment notificationFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger2.log(TAG, "onCreate  " + IMChatsGroupActivity.this.getClass().getName());
		
		// Android requires requestFeature before setContentView; calling it afterwards throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_chat_group_activity);
		
		initViews();
		tabLayout.setSelected(0);  // 默认选中第一个Tab“消息”

		FragmentManager manager = getSupportFragmentManager();
		// After the activity is recreated, the FragmentManager still holds the old fragments.
		// Looking them up by tag first keeps showChatListFragment from adding a second copy over
		// them.
		chatListFragment = (ChatListFragment)manager.findFragmentByTag("im");
		notificationFragment = (IMNotificationFragment)manager.findFragmentByTag("notification");
		showChatListFragment();

		// The receiver is only created here. onResume registers it, so no updates arrive before
		// the screen is visible.
		chatUpdateReceiver = new ChatUpdateReceiver();
		ImHelper.resendPending(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag keeps the same receiver from being registered twice. It also lets onPause
		// unregister only what was registered, because unregistering an unknown receiver throws
		// IllegalArgumentException.
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter(IMService.ACTION_CHATS_UPDATE);
			registerReceiver(chatUpdateReceiver, filter);
			receiverRegistered = true;
		}

		
		// 注册UI可见广播
		ImHelper.startSleepService(this, 0);
		// Tells IMService the IM screen is visible; onPause and onDestroy send the same action with
		// false, so the two must stay paired.
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", true);
		intent.setClass(this, IMService.class);
		startService(intent);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (receiverRegistered) {
			unregisterReceiver(chatUpdateReceiver);
			receiverRegistered = false;
		}
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", false);
		intent.setClass(this, IMService.class);
		startService(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", false);
		intent.setClass(this, IMService.class);
		startService(intent);
	
	}
	
	private void initViews(){
		topBackButton = findViewById(R.id.topbar_btn_back);
		topBackButton.setOnClickListener(this);
		topRightButton = findViewById(R.id.topbar_btn_right1);
		// The image is set only if the layout's view is an ImageView, but the click listener is
		// attached either way.
		if (topRightButton instanceof ImageView) {
			((ImageView)topRightButton).setImageResource(R.drawable.add_new_chat_v3);
		}
		topRightButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.topbar_txt_title);
		titleView.setText("消息");
		
		
		tabLayout = (TabLayout)findViewById(R.id.tabmenu_tablayout);
		tabLayout.setItems(TAB_TITLES);
		tabLayout.setOnItemClickListener(this);
	}
	
	/**
	 * The first call creates the list fragment and adds it under tag "im". Later calls only show
	 * it. The notification fragment is hidden only if it already exists. Both changes go into one
	 * transaction, so one tab appears as the other goes.
	 */
	private void showChatListFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(chatListFragment == null){
			chatListFragment = new ChatListFragment();
			chatListFragment.setActivity(this);
			transaction.add(R.id.im_chat_group_container, chatListFragment, "im");
		}else{
			transaction.show(chatListFragment);
		}
		
		if(notificationFragment != null){
			transaction.hide(notificationFragment);
		}
		
		transaction.commit();
	}
	
	/**
	 * This mirrors showChatListFragment. The notification fragment is created lazily under tag
	 * "notification", and the chat list is hidden only if it exists.
	 */
	private void showNotificationFragment(){
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(notificationFragment == null){
			notificationFragment = new IMNotificationFragment();
			notificationFragment.setActivity(this);
			transaction.add(R.id.im_chat_group_container, notificationFragment, "notification");
		}else{
			transaction.show(notificationFragment);
		}
		
		if(chatListFragment != null){
			transaction.hide(chatListFragment);
		}
		
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_btn_back:{
			this.onBackPressed();
			break;
		}
		case R.id.topbar_btn_right1:{   //创建聊天
			
			// 找朋友，支持搜索
			Intent i = new Intent();
			i.putExtra("returntype", 1);
			i.setClass(this, IMFriendsSearchActivity.class);
			startActivity(i);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View v, int position) {
		// Positions follow the order of TAB_TITLES: 0 is "消息" and 1 is "通知". Any other index is
		// ignored.
		switch(position){
		case 0:{
			showChatListFragment();
			break;
		}
		case 1:{
			showNotificationFragment();
			break;
		}
		default:
			break;
		}
	}
	
	
	/**
	 * receiverRegistered starts as false, so the first onResume registers the receiver.
	 */
	private BroadcastReceiver chatUpdateReceiver;
	private boolean receiverRegistered;
	class ChatUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action or any other action is ignored, even though the filter admits only
            // ACTION_CHATS_UPDATE.
            if (action != null && IMService.ACTION_CHATS_UPDATE.equals(action)) {
            	Log.d(TAG, "BroadCast: chat update, send from " 
            			+intent.getStringExtra("sendBy"));
                // refresh list
            	refreshChatList(false);
            }
        }
    }
	
	/**
	 * This does nothing if the chat-list fragment has not been created yet, for example while only
	 * notifications have been shown since a recreation.
	 */
	private void refreshChatList(boolean isRefresh){
		if(chatListFragment != null){
			chatListFragment.loadChats(isRefresh);
		}
	}
}
