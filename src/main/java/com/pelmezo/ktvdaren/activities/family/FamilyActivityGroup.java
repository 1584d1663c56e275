/*
 * Runs one family's screen as a tabbed activity group: three child activities (home, family chat,
 * rank) sit in a pager below a collapsible header. The header holds a two-page banner, with recent
 * group messages on one page and the notice board on the other, laid over a theme image. initViews
 * reads the launch extras and the local conversation id, sizes the header from screen density,
 * builds the banner and starts three queued network tasks for banners, notice and group info.
 * onScrollChanged takes a scroll position, moves the header's top margin and fades the banner and
 * theme image; refreshSubpageMargins passes that margin to the tabs not on screen. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, keeps the message banner and
 * theme in step with the IM service.
 */
package com.pelmezo.ktvdaren.activities.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.AbstractActivityGroup;
import com.pelmezo.ktvdaren.activities.BasicActivityGroup;
import com.pelmezo.ktvdaren.activities.ConversationActivity;
import com.pelmezo.ktvdaren.activities.IMFriendsSearchActivity;
import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdaren.im.IMSendService;
import com.pelmezo.ktvdaren.im.IMService;
import com.pelmezo.ktvdaren.im.ImHelper;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingLiner;
import com.pelmezo.ktvdaren.model.family.AlphaLinearLayout;
import com.pelmezo.ktvdaren.model.family.AlphaViewPager;
import com.pelmezo.ktvdaren.model.family.FamilyShowViewMsgItem;
import com.pelmezo.ktvdaren.model.family.MaskListView;
import com.pelmezo.ktvdaren.model.family.VagueImageView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyBannerHandler;
import com.pelmezo.ktvdarenlib.XMLHandler.FamilyNoticeHandler;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.chat.ImClient;
import com.pelmezo.ktvdarenlib.config.ServerUrls;
import com.pelmezo.ktvdarenlib.database.IMDatabaseHelper;
import com.pelmezo.ktvdarenlib.model.family.FamilyBannerEntity;
import com.pelmezo.ktvdarenlib.model.family.FamilyNoticeEntity;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage;
import com.pelmezo.ktvdarenlib.model.message.ChatMessage2;
import com.pelmezo.ktvdarenlib.model.message.MessageGroup;
import com.pelmezo.ktvdarenlib.network.ApiTask;
import com.pelmezo.ktvdarenlib.network.NetworkTask;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.XmlParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * 家族子界面<br/>
 * <br/>
 * 启动参数请通过
 * {@link #startFamilyGroup(android.content.Intent, String, String, boolean)}
 * 写入Intent<br/>
 */
public class FamilyActivityGroup extends BasicActivityGroup {

	final int pageHome = 1;
	final int pageIm = 2;
	final int pageRank = 3;

	/** 普通群成员 */
	final int roleCommon = 1;
	/** 群管理员 */
	final int roleManager = 2;
	/** 群创建者 */
	final int roleCreator = 3;

	private LinearLayout showLayout;

	private AlphaLinearLayout showView;
	private AlphaViewPager showViewPager;

	private FamilyBannerPagerAdapter bannerAdapter;
	private ImageView[] dotViews;
	private LinearLayout dotLayout;

	private MaskListView imListView;
	FamilyMessageAdapter imAdapter;

	TextView noticeText;
	
	/** 对应的群具体信息 */
	MessageGroup familyInfo;

	/** 消息广播接收器 */
	private FamilyMessageReceiver messageReceiver;

	/**
	 * Header scroll bounds in pixels, set in initViews from density / 1.5: at density 3.0
	 * expandedOffset is 648, and collapsedOffset is the top bar height plus 108.
	 */
	int expandedOffset;
	int collapsedOffset;

	CommonPopupWindow progressDialog;

	private ImageButton backButton;

	private Button imTab;
	private Button rankTab;
	private Button homeTab;

	ImageButton applyButton;
	private ImageButton moreButton;
	VagueImageView themeImage;

	/**
	 * Holds the launch extras after loadArguments, then is replaced by a fresh bundle each time
	 * onChildAttached builds a tab.
	 */
	private Bundle tabExtras;

	private SlidingLiner tabSlider;

	private MyViewPager tabPager;

	/**
	 * Child id of the tab selected first; loadArguments reads it from the "initPage" extra with 48
	 * (home) as the default.
	 */
	private int initPage;

	TextView titleView;

	/** 主题图片的Alpha基数 **/
	private float themeAlphaBase = 0;
	/** 主题图片的Alpha偏移量 **/
	private float pageOffset = 0;

	/**
	 * 每个Tab对应的Activity的ID号，这里充当Tag的作用，如果要给Tab增加对应的Activity，则需要在这里添加
	 */
	int[] tabActivityIds = new int[] { 89, 90, 91 };

	/*
	 * 会话Id、用户Id、家族Id、家族名称、家族描述、用户的在对应家族的等级
	 */
	int conversationId = -1;
	private int userId = 0;
	/**
	 * Replaced by the "familyId" extra in loadArguments whenever the launch intent carries extras.
	 */
	String familyId = "TYundLFgzpQE";
	String familyName = "家族";
	String familyDesc = "";
	/**
	 * 用户的角色，参照 roleCommon、roleManager、roleCreator
	 */
	int userRole = 0;
	/**
	 * Filled in loadArguments from the account manager.
	 */
	UserInfoEntity currentUser = null;

	/** 上次滚动到的位置 */
	private int scrollOffset = collapsedOffset - expandedOffset;
	/** 进入家族群聊后是否需要跳转到好友列表中 */
	private boolean jumpToFriend = false;

	@Override
	public void onChildAttached(int childId) {
		// A new bundle per child keeps the home tab's arguments from mixing with the rank tab's
		// keys.
		tabExtras = new Bundle();

		// Each tab's child is tagged to match tabActivityIds: 48 home 89, 49 the family's chat 90,
		// 50 rank 91.
		switch (childId) {
		case 48:
			// Maps the numeric userRole to the role enum, so a viewer whose role is not yet known
			// is passed in as PASSAGER.
			FamilyAlbumAty.MemberRole role = getUserRole();
			FamilyHomeTabActivity.putFamilyArgs(tabExtras, familyId,
					familyName, role, conversationId);
			pushActivity(childId, 89,
					FamilyHomeTabActivity.class, tabExtras);
			break;
		case 49:
			// The chat tab's arguments are built by ConversationActivity into a throwaway Intent
			// and only its extras are pushed; type 6 matches the contact type loadArguments uses
			// to find conversationId.
			Intent chat = new Intent();
			ConversationActivity.putConversationExtras(chat, conversationId, 6, familyName, familyId, 0);
			pushActivity(childId, 90, FamilyIMTabActivity.class, chat.getExtras());
			break;
		case 50:
			tabExtras.putInt("UserID", userId);
			tabExtras.putString("familyid", familyId);
			pushActivity(childId, 91,
					FamilyRankTabActivity.class, tabExtras);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onChildDeselected(int childId) {
		// The previous id is read before recolouring so updateTabColors can tell a real tab change
		// from a reselect.
		int previous = getCurrentId();

		updateTabColors(previous, childId);

		if (previous != childId) {
			getTopActivity(previous);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	/**
	 * 更新选项卡中各个卡的颜色
	 * 
	 * @param current
	 * @param newTab
	 */
	private void updateTabColors(final int current, final int newTab) {
		// Child ids map to slider indexes 49 to 1, 50 to 2 and 48 to 0; any other id changes
		// nothing. The second selectIndex argument is true only on a real change, so the call from
		// onCreate, which passes the same id twice, gets false.
		if (newTab == 49) {
			homeTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_grey));
			imTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_pink));
			rankTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_grey));
			tabSlider.selectIndex(1, newTab != current);
		} else if (newTab == 50) {
			homeTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_grey));
			imTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_grey));
			rankTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_pink));
			tabSlider.selectIndex(2, newTab != current);
		} else if (newTab == 48) {
			homeTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_pink));
			imTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_grey));
			rankTab.setTextColor(getResources().getColor(
					R.color.family_tap_text_grey));
			tabSlider.selectIndex(0, newTab != current);
		}
	}

	/**
	 * 向启动家族子界面的Intent中写入家族Id、家族名称等参数<br/>
	 * 
	 * @see #loadArguments()
	 * @param intent
	 *            启动该Activity的Intent
	 * @param familyId
	 *            对应的家族Id
	 * @param familyName
	 *            对应的家族名称
	 * @param jumpToFriend
	 *            进入家族群聊时是否需要跳转到好友列表中
	 */
	public static void startFamilyGroup(Intent intent, String familyId,
			String familyName, boolean jumpToFriend) {
		// These keys are read back in loadArguments; "jumpfriend" is read with getBoolean, so an
		// intent without it gives false.
		intent.putExtra("familyId", familyId);
		intent.putExtra("familyName", familyName);
		intent.putExtra("jumpfriend", jumpToFriend);
	}

	/**
	 * 从Activity的Extras中读取创建该Activity时所传入的参数。<br/>
	 * 包括家族信息(家族Id、家族名称)，以及进入后初始选择的选项卡
	 */
	private void loadArguments() {
		Intent intent = getIntent();
		// getExtras can be null when the intent has no extras, in which case the family fields
		// keep their defaults.
		tabExtras = intent.getExtras();
		if (tabExtras != null) {
			familyId = tabExtras.getString("familyId");
			familyName = tabExtras.getString("familyName");
			// 默认显示家族空间
			initPage = tabExtras.getInt("initPage", 48);
			//主要用于开启新的跳转到好友选择列表进入家族群聊
			jumpToFriend = tabExtras.getBoolean("jumpfriend");
		}

		currentUser = AccountManager.getInstance().getCurrentUser(this);

		// 获取对应的会话ID
		ArrayList<ChatMessage> chats = IMDatabaseHelper
				.getContactsByType(this, 6, familyId);
		if (chats != null && chats.size() > 0) {
			conversationId = chats.get(0).getChatId();
			Log.d("FamilyActivityGroupLog", "对应的会话Id = " + conversationId);
		} else {
			Log.d("FamilyActivityGroupLog", "对应的会话Id = null");
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.family_activity_group);
		super.onCreate(savedInstanceState);
		
		// When launched with jumpfriend set, the friend search screen is opened on top with return
		// type 5 and this family's id and name.
		if(jumpToFriend) {
			Intent intent = new Intent(this,IMFriendsSearchActivity.class);
			intent.putExtra("returntype", 5);
			intent.putExtra("groupid", familyId);
			intent.putExtra("groupname", familyName);
			intent.putExtra("preSelectedLock", false);
			startActivity(intent);
		}
		
		// 初始化ViewPager
		findViewById(R.id.family_viewpager).setBackgroundResource(
				R.drawable.new_set_bg);
		findViewById(R.id.family_viewpager).setPadding(0, 0, 0, 0);

		// Colours and the slider are set for initPage before the three tab ids 48, 49 and 50 are
		// handed to setupTabs with initPage selected.
		updateTabColors(initPage, initPage);
		setupTabs(new int[] { 48, 49, 50 }, initPage);
		
		ActivityStack.add(this);

		// The receiver is created once and listens for chat updates, send requests, conversation
		// clearing and theme updates.
		if (messageReceiver == null) {
			messageReceiver = new FamilyMessageReceiver();
		}

		IntentFilter filter = new IntentFilter(IMService.ACTION_CHATS_UPDATE);
		filter.addAction(IMSendService.ACTION_REQUEST_UPDATE);
		filter.addAction("clearconversation");
		filter.addAction("com.pelmezo.ktvdaren.activities.family_update_theme");

		registerReceiver(messageReceiver, filter);
	}

	@Override
	protected MyViewPager createViewPager() {
		// The pager is looked up once and cached for later calls.
		if (tabPager == null) {
			tabPager = (MyViewPager) findViewById(R.id.family_viewpager);
		}
		return tabPager;
	}

	@Override
	protected ViewGroup createContainer() {
		// 无需额外的容器
		return null;
	}

	@Override
	protected void initViews() {
		loadArguments();

		// onTouch maps these three button ids to switchTab.
		homeTab = (Button) findViewWithTouch(R.id.family_tap_home);
		imTab = (Button) findViewWithTouch(R.id.family_tap_im);
		rankTab = (Button) findViewWithTouch(R.id.family_tap_songrank);

		tabSlider = (SlidingLiner) findViewById(R.id.family_tap_sliding);

		backButton = (ImageButton) findViewById(R.id.family_back);
		backButton.setOnClickListener(new FamilyActionClickListener());
		applyButton = (ImageButton) findViewById(R.id.family_apply);
		applyButton.setOnClickListener(new FamilyActionClickListener());
		moreButton = (ImageButton) findViewById(R.id.family_more);
		moreButton.setOnClickListener(new FamilyActionClickListener());
		themeImage = (VagueImageView) findViewById(R.id.family_theme);
		showLayout = (LinearLayout) findViewById(R.id.family_show);

		titleView = (TextView) findViewWithTouch(R.id.family_title);

		// A null or empty family name falls back to the title "家族".
		if (familyName == null || familyName.equals("")) {
			titleView.setText("家族");
		} else {
			titleView.setText(familyName);
		}

		// Sizes are scaled against density 1.5: at density 1.5 coeff is 1 and expandedOffset is
		// 324 px; at density 3.0 coeff is 2 and it is 648 px.
		float coeff = getResources().getDisplayMetrics().density / 1.5f;

		expandedOffset = (int) (324 * coeff);
		collapsedOffset = (int) (getResources().getDimensionPixelSize(
				R.dimen.topbar_full_height) + 54 * coeff);

		initShowView();
		loadFamilyData();
	}

	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		
		if (messageReceiver != null) {
			unregisterReceiver(messageReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacts only on ACTION_UP; returning false leaves the event unconsumed so the view's
		// normal handling still runs.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			switch (v.getId()) {
			case R.id.family_tap_home:
				switchTab(48);
				break;
			case R.id.family_tap_im:
				switchTab(49);
				break;
			case R.id.family_tap_songrank:
				switchTab(50);
				break;
			case R.id.family_showview_im_listview:
				Log.d("FamilyActivityGroupLog", "点击会话列表");
				break;
			default:
				break;
			}
		}
		return false;
	}
	
	class FamilyActionClickListener implements View.OnClickListener {
		final FamilyActivityGroup group = FamilyActivityGroup.this;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.family_back:
				finish();
				break;
			case R.id.family_apply:
				// Taps are ignored until familyInfo has been set from the group info result.
				if(familyInfo == null) {
					return;
				}
				//申请加入家族
				
				AccountManager accountManager = AccountManager.getInstance();
				// Guests get a login dialog and expired accounts are sent to log in again; in both
				// cases no join request is made.
				AccountManager.AccountState accountState = accountManager.getState();
				if(accountState == AccountManager.AccountState.GUEST) {//未登录
					LoginHelper.createLoginDialog(FamilyActivityGroup.this);
					return;
				} 
				
				if(accountState == AccountManager.AccountState.EXPIRED) {//需要重新登录
					LoginHelper.gotoLogin(FamilyActivityGroup.this);
					return;
				}
				UserInfoEntity userInfo = AccountManager.getInstance().getCurrentUser(FamilyActivityGroup.this);
				if(userInfo == null) {
					return;
				}
				int currentId = userInfo.getUserid();

				// The "verifying" popup is shown before the membership request starts, and
				// FamilyJoinResultListener receives this click listener.
				progressDialog = new CommonPopupWindow(FamilyActivityGroup.this);
				progressDialog.showFor("正在验证，请稍后", 0 , 0, false, 
						new FamilyJoinResultListener(this));
				progressDialog.showNow();
				
				requestFamilyUser(currentId);
				break;
			case R.id.family_more:
				// Request code 1 ties this screen to onActivityResult; creators and managers get
				// the dissolve screen, everyone else the quit screen, each with the family id,
				// name and role enum.
				Intent intent = new Intent();
				intent.putExtra("family_id", familyId);
				intent.putExtra("albumname", familyName);
				FamilyAlbumAty.MemberRole userRole = getUserRole();
				intent.putExtra("Level", userRole);
				if (userRole == FamilyAlbumAty.MemberRole.CREATOR
						|| userRole == FamilyAlbumAty.MemberRole.MANAGER) {
					intent.setClassName(getPackageName(),
							FamilyDissolveManageAty.class.getName());
				} else {
					intent.setClassName(getPackageName(),
							FamilyQuitManageAty.class.getName());
				}
				startActivityForResult(intent, 1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取用户的在对应家族中的等级
	 */
	final FamilyAlbumAty.MemberRole getUserRole() {
		// Role 1 maps to COMMON_MEMBER, 3 to CREATOR and 2 to MANAGER; any other value, including
		// the initial 0, stays PASSAGER.
		FamilyAlbumAty.MemberRole role = FamilyAlbumAty.MemberRole.PASSAGER;
		if (userRole == roleCommon) {
			role = FamilyAlbumAty.MemberRole.COMMON_MEMBER;
		} else if (userRole == roleCreator) {
			role = FamilyAlbumAty.MemberRole.CREATOR;
		} else if (userRole == roleManager) {
			role = FamilyAlbumAty.MemberRole.MANAGER;
		}
		return role;
	}

	private class FamilyPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int i) {
		}

		@Override
		public void onPageScrolled(int index, float percent, int offset) {
			Log.d("FamilyActivityGroupLog", "arg0 = " + index + "  arg1 = "
					+ percent + "  arg2 = " + offset);

			// Only index 0 matters because the banner has two pages: percent runs from 0 to 1
			// while moving from the message page to the notice page. The theme alpha is
			// sqrt(pageOffset² + 2·themeAlphaBase) capped at 1, so pageOffset 0.6 with base 0.2
			// gives sqrt(0.76) ≈ 0.87.
			if (index == 0) {
				pageOffset = percent;
				if (themeImage != null) {
					themeImage.setImageAlpha(Math.min((float) Math.sqrt(pageOffset * pageOffset + themeAlphaBase
							+ themeAlphaBase), 1f));
				}
			}
		}

		@Override
		public void onPageSelected(int index) {
			// 更新页卡指示点
			if (dotViews != null) {
				// Dot i is white only when it matches the selected page index; the others are
				// grey.
				for (int i = 0; i < dotViews.length; i++) {
					if (i == index) {
						dotViews[i]
								.setImageResource(R.drawable.family_showview_dot_white);
					} else {
						dotViews[i]
								.setImageResource(R.drawable.family_showview_dot_grep);
					}
				}
			}
		}
	}

	/**
	 * 展示区(群消息、公告)的页卡适配器
	 */
	private class FamilyBannerPagerAdapter extends
			android.support.v4.view.PagerAdapter {

		private ArrayList<View> pageViews;

		/**
		 * The list is kept as given; pages are added to and removed from the pager but never from
		 * this list.
		 */
		public FamilyBannerPagerAdapter(ArrayList<View> pageViews) {
			this.pageViews = pageViews;
		}

		@Override
		public int getCount() {
			if (pageViews == null) {
				return 0;
			}
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check is
			// enough here.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
			// Each page is added with match-parent size and the same view is returned as its key.
			return pageViews.get(position);
		}
	}

	/**
	 * 家族群消息的适配器
	 */
	public class FamilyMessageAdapter extends BaseAdapter {

		private ConversationMsgHelper chatHelper = new ConversationMsgHelper(
				FamilyActivityGroup.this);

		public FamilyMessageAdapter() {
			if (chatHelper == null) {
				chatHelper = new ConversationMsgHelper(FamilyActivityGroup.this);
			}
			// The listener links the helper back to this adapter and the activity so fetched
			// messages can reach the list.
			chatHelper.setListener(new FamilyMessageListener(this,
					FamilyActivityGroup.this));
		}

		/**
		 * 设置消息列表内容
		 * 
		 * @param messages
		 *            消息列表
		 */
		public void setMessages(ArrayList<ChatMessage2> messages) {
			// Passes the list to chatHelper.appendAll, records the resulting count as the helper's
			// offset, refreshes the list and scrolls to its last row.
			if (chatHelper != null) {
				chatHelper.appendAll(messages);
				chatHelper.setOffset(getCount());
			}
			notifyDataSetChanged();
			if (imListView != null) {
				imListView.setSelection(getCount());
			}
		}
		
		public void appendMessages(ArrayList<ChatMessage2> messages) {
			if (chatHelper != null) {
				// Passes the list to chatHelper.replaceAll and sets the offset to the list size,
				// or 0 for null, then refreshes and scrolls to the end.
				chatHelper.replaceAll(messages);
				chatHelper.setOffset(messages == null ? 0 : messages.size());
			}
			notifyDataSetChanged();
			if (imListView != null) {
				imListView.setSelection(getCount());
			}
		}
		
		/**
		 * 清除聊天信息(对应于清除聊天记录)
		 */
		public void clearMessages() {
			// Does not notify the list itself; the clear-conversation branch of the receiver calls
			// notifyDataSetChanged right after.
			if (chatHelper != null) {
				chatHelper.clear();
			}
		}

		@Override
		public int getCount() {
			return chatHelper == null ? 0 : chatHelper.size();
		}

		@Override
		public Object getItem(int position) {
			return chatHelper == null ? null : chatHelper.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 拉取对应消息
		 * 
		 * @param count
		 *            拉取的数量
		 * @param conversationId
		 *            在本地对应的会话Id
		 * @param serviceId
		 *            在服务端中对应会话Id
		 */
		public void sendMessage(int count, int conversationId, String serviceId) {
			// Delegates to the helper's default search; the receiver asks for 2 messages with an
			// empty service id.
			if (chatHelper != null) {
				chatHelper.searchMessagesDefault(FamilyActivityGroup.this,
						count, conversationId, serviceId);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FamilyShowViewMsgItem view = null;
			// A recycled row is reused only when it is already a FamilyShowViewMsgItem; otherwise
			// a new one is inflated without attaching it to the parent.
			if (convertView == null || !(convertView instanceof FamilyShowViewMsgItem)) {
				view = (FamilyShowViewMsgItem) LayoutInflater.from(
						FamilyActivityGroup.this).inflate(
						R.layout.family_showview_im_listitem, parent, false);
			} else {
				view = (FamilyShowViewMsgItem) convertView;
			}
			Object item = getItem(position);
			// Rows whose item is not a ChatMessage2 are returned without setItem being called on
			// them.
			if (item != null && item instanceof ChatMessage2) {
				view.setItem((ChatMessage2) item);
			}
			return view;
		}

	}

	/**
	 * 群消息广播接收器
	 */
	class FamilyMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (IMService.ACTION_CHATS_UPDATE.equals(action)) {
					Log.d("FamilyActivityGroupLog", "接受到消息变更的广播");
					// Messages are refetched only when the broadcast's chatIds array contains this
					// family's conversationId; a missing or empty array leaves hasSession false.
					boolean hasSession = false;
					
					int[] chats = null;
					if (intent != null) {
						chats = intent.getIntArrayExtra("chatIds");
					}
					if (chats != null && chats.length > 0) {
						for (int j = 0; j < chats.length; j++) {
							int id = chats[j];
							if (id == conversationId) {
								hasSession = true;
								break;
							}
						}
					}

					if (hasSession && imAdapter != null) {
						imAdapter.sendMessage(2, conversationId, "");
					}
				} else if ("clearconversation".equals(action)) {
					if (imAdapter != null) {
						imAdapter.clearMessages();
						imAdapter.notifyDataSetChanged();
					}
				} else if("com.pelmezo.ktvdaren.activities.family_update_theme".equals(action)) {//更新主题的广播
					// A theme change reloads banners, notice and group info, and asks the home tab
					// (tag 89) to reload its music and photos if it exists.
					loadFamilyData();
					
					Activity homeTab = getActivityById(89);
					if(homeTab != null && homeTab instanceof FamilyHomeTabActivity) {
						((FamilyHomeTabActivity) homeTab).loadMusicAndPhotos();
					}
				}
			}
		}
	}

	/**
	 * Child activities implementing this receive the header's current top margin so their content
	 * can start below it.
	 */
	public interface TopMarginAware {
		public void setTopMargin(int top);
	}

	public class FamilyActivityListGroup extends
			BasicActivityGroup.ChildPagerAdapter {

		/**
		 * @param activityLists
		 *            所有的页卡
		 */
		public FamilyActivityListGroup(List<Activity> activityLists) {
			super(activityLists);
		}

		@Override
		public void onActivityAttached(Activity activity) {
			super.onActivityAttached(activity);

			// A newly attached child gets the header's top margin while the tab pager is visible,
			// otherwise 0.
			if ((activity != null) && (activity instanceof TopMarginAware)) {
				int topMargin = 0;

				if ((tabPager != null)
						&& (tabPager.getVisibility() == View.VISIBLE)) {
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) showLayout
							.getLayoutParams();
					topMargin = lp.topMargin;
				}

				((TopMarginAware) activity).setTopMargin(topMargin);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Going to the foreground starts the sleep service with delay 0 and tells IMService the IM
		// UI is in front; onPause does the opposite.
		com.umeng.analytics.MobclickAgent.onResume(this);
		ImHelper.startSleepService(this, 0L);
		
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", true);
		intent.setClass(this, IMService.class);
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
		// 86400000 ms is 24 hours.
		ImHelper.startSleepService(this, 86400000L);
		
		Intent intent = new Intent(IMService.ACTION_UI_FOREGROUND);
		intent.putExtra("isIMUIForeground", false);
		intent.setClass(this, IMService.class);
		startService(intent);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public void onScrollChanged(int scrollY) {

		Log.d("FamilyActivityGroupLog", "scrollY = " + scrollY);
		// The raw position is stored before clamping, then scrollY is limited to the range from
		// collapsedOffset to expandedOffset.
		scrollOffset = scrollY;
		if (scrollY < collapsedOffset) {
			scrollY = collapsedOffset;
		}
		if (scrollY > expandedOffset) {
			scrollY = expandedOffset;
		}

		// hideLayoutY is 0 when fully expanded and negative otherwise, shifting the header up;
		// with expandedOffset 648 and scrollY 550 it is -98.
		int hideLayoutY = scrollY - expandedOffset;

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) showLayout
				.getLayoutParams();
		lp.gravity = Gravity.TOP;
		lp.setMargins(0, hideLayoutY, 0, 0);

		showLayout.setLayoutParams(lp);

		 // Fraction of the scroll range used: if collapsedOffset were 258, the range is 390, so
		 // -98 gives about 0.25.
		 float alphaScale = Math.abs((float) hideLayoutY / (float)
		 (expandedOffset - collapsedOffset));

		if (showView != null) {
			// The banner fades twice as fast as the header moves: 0.25 gives margin 0.5 and alpha
			// 0.5, and any fraction of 0.5 or more gives alpha 0. alphaScale is overwritten here,
			// so the theme step below uses the banner alpha when showView exists.
			float margin = alphaScale*2 >=1?1:alphaScale*2;
			alphaScale = Math.min(Math.max(1f - margin, 0f), 1f);
			showView.setAlpha(alphaScale);
		}

		if (themeImage != null) {
			// The theme base rises as the banner fades: banner alpha 0.5 or more gives base 0, and
			// banner alpha 0 gives base 1, which makes the theme fully opaque.
			themeAlphaBase = 0f;
			if(alphaScale > 0.5f) {
				themeAlphaBase = 0f;
			} else {
				themeAlphaBase = (0.5f - alphaScale) * 2;
			}
			themeImage.setImageAlpha(Math.min((float) Math.sqrt(pageOffset * pageOffset + themeAlphaBase+themeAlphaBase), 1f));
		}
	}

	public void refreshSubpageMargins() {
		int topMargin = 0;

		if ((tabPager != null) && (tabPager.getVisibility() == View.VISIBLE)) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) showLayout
					.getLayoutParams();
			 Log.d("FamilyActivityGroupLog", "lp.topMargin = " +
			 lp.topMargin);
			topMargin = lp.topMargin;
		}

		// Every tab already created except the current one gets the new margin; the current child
		// is skipped.
		if ((tabActivityIds != null) && (tabActivityIds.length > 0)) {
			for (int i = 0; i < tabActivityIds.length; i++) {
				if (hasChildWithTag(tabActivityIds[i])
						&& (tabActivityIds[i] != getCurrentChildId())) {
					Activity activity = getActivityById(tabActivityIds[i]);
					if ((activity != null)
							&& (activity instanceof TopMarginAware)) {
						((TopMarginAware) activity).setTopMargin(topMargin);
					}
				}
			}

			tabPager.invalidate();
		}
	}

	@Override
	public void onWindowCreated(int i) {
	}

	@Override
	public void onWindowDestroyed(int i) {
	}

	@Override
	public void onWindowPaused(int i) {
	}

	@Override
	public boolean isGroupActive() {
		return false;
	}

	@Override
	public void setChangeListener(AbstractActivityGroup.ActivityChangeListener listener) {
	}

	@Override
	public BasicActivityGroup.ChildPagerAdapter createAdapter(List<Activity> children) {
		return new FamilyActivityListGroup(children);
	}

	@SuppressLint("NewApi")
	private void initShowView() {
		
		
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		// The memory class is the per-app heap limit in megabytes; at 32 or below the theme image
		// is decoded at 320 by 320, otherwise 0 is passed for both sizes.
		int memoryClass = activityManager.getMemoryClass();
		
		// 内存较小时降低主题图片的解码尺寸
		if (memoryClass <= 32) {
			themeImage.setDecodedImgWidth(320);
			themeImage.setDecodedImgHeight(320);
		} else {
			themeImage.setDecodedImgWidth(0);
			themeImage.setDecodedImgHeight(0);
		}

		showView = (AlphaLinearLayout) findViewById(R.id.family_showview);
		showView.setAlpha(1f);
		
		showViewPager = (AlphaViewPager) findViewById(R.id.family_showview_viewpager);
		showViewPager.setTransformationGetter(new FamilyPageTransformer(this));
		
		ArrayList<View> pageViews = new ArrayList<View>();
		LinearLayout familyMsgView = null;
		LinearLayout familyNoticeView = null;
		// 家族群消息
		familyMsgView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.family_showview_im, null);
		imListView = (MaskListView) familyMsgView
				.findViewById(R.id.family_showview_im_listview);

		float coeff = getResources().getDisplayMetrics().density / 1.5f;
		// The list footer height scales with density: 9 px at density 1.5 and 18 px at density
		// 3.0.
		int deltaHeight = (int) (9 * coeff);

		imListView.setBottomFooterHeight(deltaHeight);

		imListView.setOnItemClickListener(new FamilyConversationClickListener(this) );
		imAdapter = new FamilyMessageAdapter();
		imListView.setAdapter(imAdapter);
		// Schedules FamilyRefreshRunnable2 to run 200 ms later once the adapter is attached.
		refreshDelayed();

		pageViews.add(familyMsgView);

		// 家族公告
		familyNoticeView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.family_showview_notice, null);
		noticeText = (TextView) familyNoticeView
				.findViewById(R.id.family_showview_notice_text);
		noticeText.setText("");

		pageViews.add(familyNoticeView);

		bannerAdapter = new FamilyBannerPagerAdapter(pageViews);
		showViewPager.setAdapter(bannerAdapter);
		showViewPager.setOnPageChangeListener(new FamilyPageChangeListener());

		dotLayout = (LinearLayout) findViewById(R.id.family_dot);
		// Cleared before adding so the dots always match the banner page count.
		dotLayout.removeAllViews();// 防万一，先清除“所有关联的View”
		int count = 0;
		if (bannerAdapter != null) {
			count = bannerAdapter.getCount();
		}

		if (count > 0) {
			dotViews = new ImageView[count];
			for (int i = 0; i < dotViews.length; i++) {
				dotViews[i] = new ImageView(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				dotViews[i].setLayoutParams(params);
				dotViews[i].setImageResource(R.drawable.family_showview_dot_grep);
				// Each dot gets horizontal padding of 3·coeff, which is 6 px at density 3.0.
				int padding = (int) (3 * coeff);
				
				dotViews[i].setPadding(padding, 0, padding, 0);
				dotLayout.addView(dotViews[i]);
			}
			// The first dot starts white to match the banner's initial page 0.
			dotViews[0].setImageResource(R.drawable.family_showview_dot_white);
		}
	}

	private Handler handler = new Handler();
	private Runnable refreshRunnable = new FamilyRefreshRunnable2(this);

	public void refreshDelayed() {
		// Cancelling any pending run before posting means repeated calls lead to a single refresh,
		// 200 ms after the last call.
		if (refreshRunnable != null) {
			handler.removeCallbacks(refreshRunnable);
			handler.postDelayed(refreshRunnable, 200);
		}
	}

	public NetworkTask<ApiTask> loadFamilyData() {
		// Each task's queue index (1 banner, 2 notice, 3 info) equals the key it sends its result
		// under; createWorker starts the queue and the callback is returned to the caller.
		FamilyDataCallback callback = new FamilyDataCallback(this);

		FamilyBannerTask banner = new FamilyBannerTask(1, familyId);
		callback.addItem(banner);

		FamilyNoticeTask notice = new FamilyNoticeTask(2, familyId);
		callback.addItem(notice);

		FamilyInfoTask info = new FamilyInfoTask(3, familyId);
		callback.addItem(info);

		callback.createWorker();
		return callback;
	}
	
	private void requestFamilyUser(int userId) {
		String serviceUrl = "http://s.familyservice.example/familyuser";
		
		FamilyMembersCallback callback = new  FamilyMembersCallback(this);
		
		// Asks for page 1 of the family-user list, 30 per page, type "2", filtered by the given
		// user id; the results go to FamilyMembersCallback.
		final String TYPE_GET_FAMILY_USER = "2";
		final String SIZE_PER_PAGE = "30";
		int startPage = 1;

		String[][] pars = { { "p", startPage + "" }, { "size", SIZE_PER_PAGE },
				{ "type", TYPE_GET_FAMILY_USER },{"uid",userId+""} };

		ServiceRequest uploader = new ServiceRequest();

		uploader.request(serviceUrl, pars, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 1:
			// Result code 3 from the quit or dissolve screen (request 1) closes this group.
			if(resultCode == 3) {
				Log.d("FamilyActivityGroupLog", "退出家族ActivityGroup");
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	class FamilyBannerTask extends ApiTask {

		private String familyId;

		public FamilyBannerTask(int queueIndex, String familyId) {
			super(queueIndex);
			this.familyId = familyId;
		}

		@Override
		public int execute(HttpClient httpClient,
				HashMap<String, Object> properties, Object... args)
				throws Exception {
			// The family id is appended unencoded to the service query; the XML reply is parsed
			// into banner entities and sent under key 1.
			String targetUrl = ServerUrls.serviceV2Url
					+ "FamilyService.aspx?op=getfamilybanners&famid=" + familyId;
			byte[] response = get(targetUrl);
			if (response != null) {
				XmlParser xmlParser = new XmlParser();
				FamilyBannerHandler handler = new FamilyBannerHandler();
				handler = (FamilyBannerHandler) xmlParser.parse(handler, response);
				ArrayList<FamilyBannerEntity> banners = handler.getBanners();

				if (getQueue() != null) {
					getQueue().sendSerializableResult(1, banners);
				}
			}
			// Each task returns 2 whether or not a response arrived; when get returns null nothing
			// is sent.
			return 2;
		}

	}
	
	class FamilyNoticeTask extends ApiTask {

		private String familyId;

		public FamilyNoticeTask(int queueIndex, String familyId) {
			super(queueIndex);
			this.familyId = familyId;
		}

		@Override
		public int execute(HttpClient httpClient,
				HashMap<String, Object> properties, Object... args)
				throws Exception {
			// Same flow as the banner task, using the board operation and sending notice entities
			// under key 2.
			String targetUrl = ServerUrls.serviceV2Url
					+ "FamilyService.aspx?op=getfamilyboard&famid=" + familyId;
			byte[] response = get(targetUrl);
			if (response != null) {
				XmlParser xmlParser = new XmlParser();
				FamilyNoticeHandler handler = new FamilyNoticeHandler();
				handler = (FamilyNoticeHandler) xmlParser
						.parse(handler, response);
				ArrayList<FamilyNoticeEntity> notices = handler.getNotices();
				if (getQueue() != null) {
					getQueue().sendSerializableResult(2, notices);
				}
			}
			return 2;
		}

	}
	
	class FamilyInfoTask extends ApiTask {

		private String familyId;
		/**
		 * A one-slot array serves as the out parameter that fetchGroupInfo fills.
		 */
		private MessageGroup[] familyInfoResult = new MessageGroup[1];

		public FamilyInfoTask(int queueIndex, String familyId) {
			super(queueIndex);
			this.familyId = familyId;
		}

		@Override
		public int execute(HttpClient httpClient,
				HashMap<String, Object> properties, Object... args)
				throws Exception {
			int status = ImClient.getInstance().fetchGroupInfo(familyId,
					familyInfoResult, true);
			// The group is sent under key 3 only when the status is 0 and a group was returned.
			if (status == 0 && familyInfoResult[0] != null) {
				if (getQueue() != null) {
					getQueue().sendSerializableResult(3, familyInfoResult[0]);
				}
			}
			return 2;
		}

	}

}
