/*
 * Hosts an event's page: a poster sized to the screen width, a join button in the top bar, and up
 * to four ranking tabs whose pages run as child activities in a view pager. readIntentExtras must
 * run after findViews, since it sets the right button's visibility, and before applyLayout, which
 * uses the poster height and tab arrays it fills. The ranking rules decide how many tabs exist,
 * and onChildAttached turns each rule into extras for a participants, songs or families tab
 * activity. Joining first checks the event's time window and the login state. When the session has
 * expired, the join is finished through a stored action that onRestart runs.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.ContainerScrollView;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdaren.util.NetConfigHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager.AccountState;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.FeedItem;
import com.pelmezo.ktvdarenlib.model.FeedItem.ChorusSegment;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.model.SimpleChoice;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

@TargetApi(11)
public class EventActivityGroup extends BasicActivityGroup implements View.OnClickListener
{
	private View backButton;
	private TextView rightButton;
	private TextView titleView;

	private BaseImageView posterView;
	private SlidingPointer slidingPointer;
	private Button[] tabButtons;
	private MyViewPager viewPager;
	private ContainerScrollView scrollView;

	private int eventId;
	private String eventTitle;
	private int posterHeight;
	private ChorusSegment[] rankingRules;
	private String posterUrl;
	private String infoUrl;

	private int marketChannel;
	private String versionName;
	private int versionCode;

	/**
	 * Parallel arrays with one entry per visible tab: tabIds holds the child id used with the
	 * pager, and tabCodes the code passed with it to pushActivity. Both stay null when no ranking
	 * rules parse.
	 */
	private int[] tabIds;
	private int[] tabCodes;

	/**
	 * Epoch milliseconds, compared with System.currentTimeMillis(). The value -1, the default when
	 * the extra is absent, means that bound is not checked.
	 */
	private long beginTime, endTime;
	private int joinButton;
	private String buttonUrl;
	/**
	 * Work to retry after the user comes back from the login screen. It is set for an expired
	 * session and consumed by runPendingAction in onRestart.
	 */
	private Runnable pendingAction;

	/**
	 * Cleared after the first focus gain, so the scroll view is forced to the top only once per
	 * instance.
	 */
	boolean needsScrollReset = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_activity_group);
		findViews();
		readIntentExtras();
		applyLayout();
		ActivityStack.add(this);
	}

	private void findViews()
	{
		backButton = findViewById(R.id.topbar_btn_back);
		rightButton = (TextView) findViewById(R.id.topbar_txtbtn_right);
		titleView = (TextView) findViewById(R.id.topbar_txt_title);
		scrollView = (ContainerScrollView) findViewById(R.id.event_group_scrollView);
		// The poster, tabs, pointer and pager sit inside the scroll view and are looked up from
		// it. Exactly four tab buttons exist, which caps the tab count in readIntentExtras.
		posterView = (BaseImageView) scrollView.findViewById(R.id.event_group_img_poster);
		tabButtons = new Button[4];
		tabButtons[0] = (Button) scrollView.findViewById(R.id.event_group_bttn_tab0);
		tabButtons[1] = (Button) scrollView.findViewById(R.id.event_group_bttn_tab1);
		tabButtons[2] = (Button) scrollView.findViewById(R.id.event_group_bttn_tab2);
		tabButtons[3] = (Button) scrollView.findViewById(R.id.event_group_bttn_tab3);
		slidingPointer = (SlidingPointer) scrollView.findViewById(R.id.event_topbar_submenu_slidingpointer);
		viewPager = (MyViewPager) scrollView.findViewById(R.id.event_group_viewpager);
	}

	private void readIntentExtras()
	{
		// Channel and version are kept only to be appended as query parameters to the info page
		// URL and the sign-up URL.
		marketChannel = NetConfigHelper.readMetaDataInt(getApplicationContext(), "MARKET_CHANNEL");
		PackageManager packageManager = getApplicationContext().getPackageManager();
		PackageInfo packInfo;
		try
		{
			packInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
			versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// If the package lookup fails, versionName stays null and versionCode stays 0, and
			// those values still go into the URLs.
			e.printStackTrace();
		}

		Intent intent = getIntent();
		eventId = intent.getIntExtra("event_id", 0);
		eventTitle = intent.getStringExtra("event_title");
		posterUrl = intent.getStringExtra("poster_url");
		infoUrl = intent.getStringExtra("info_webpage_url");

		// 点报名的属性
		joinButton = intent.getIntExtra("join_button", 0);
		beginTime = intent.getLongExtra("begintime", -1);
		endTime = intent.getLongExtra("endtime", -1);
		// Only a join_button value of 1 shows the join button; INVISIBLE hides it but keeps its
		// space in the top bar.
		if (joinButton == 1)
		{
			rightButton.setVisibility(View.VISIBLE);
		}
		else
		{
			rightButton.setVisibility(View.INVISIBLE);
		}
		buttonUrl = intent.getStringExtra("button_url");// 报名地址

		// The defaults describe a 480x104 poster when the sizes are absent.
		int originW = intent.getIntExtra("poster_origin_width", 480);
		int originH = intent.getIntExtra("poster_origin_height", 104);
		int w = ScreenUtil2.getScreenWidth(this);

		// 防止原始尺寸为0的除以零变异常
		if (originW == 0 || originH == 0)
		{
			originW = 480;
			originH = 104;
		}

		// The height keeps the poster's aspect ratio at full screen width. Multiplying before
		// dividing keeps integer precision, e.g. 104 * 1080 / 480 = 234 pixels on a
		// 1080-pixel-wide screen.
		posterHeight = originH * w / originW;

		String rules = intent.getStringExtra("ranking_rules_info");
		// rankingRules may be null or empty; tabIds and tabCodes then stay null and applyLayout
		// hides every tab.
		rankingRules = FeedItem.ChorusSegment.parseList(rules);
		if (rankingRules != null)
		{
			int n = rankingRules.length;
			if (n > 0)
			{
				// At most four rules become tabs, matching the four buttons; any further rules are
				// ignored.
				n = Math.min(n, 4);
				tabIds = new int[n];
				tabCodes = new int[n];
				// The cases fall through, so every index below n is filled. For n = 3 the result
				// is tabIds {23, 24, 25} and tabCodes {51, 52, 53}.
				switch (n)
				{
				case 4:
					tabIds[3] = 26;
					tabCodes[3] = 54;
				case 3:
					tabIds[2] = 25;
					tabCodes[2] = 53;
				case 2:
					tabIds[1] = 24;
					tabCodes[1] = 52;
				case 1:
					tabIds[0] = 23;
					tabCodes[0] = 51;
					break;
				default:
					return;
				}
			}
		}
	}

	private void applyLayout()
	{
		ScreenUtil2.getScreenWidth(this);

		// The scroll view is pinned to the top of its LinearLayout parent, with MATCH_PARENT
		// params created when it has none.
		LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
		if (scrollParams == null)
			scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollParams.gravity = Gravity.TOP;
		scrollView.setLayoutParams(scrollParams);

		ViewGroup.LayoutParams relPar = posterView.getLayoutParams();
		relPar.height = posterHeight;
		posterView.setLayoutParams(relPar);

		scrollView.setChildExtraHeight(posterHeight);

		backButton.setOnClickListener(this);
		rightButton.setText("报名");
		rightButton.setOnClickListener(this);

		titleView.setText(eventTitle == null ? "" : eventTitle);
		posterView.setOnClickListener(this);
		loadPoster();

		// 下面根据榜单数量产生和设置相应个数的tab
		if (tabIds == null)
		{
			// With no ranking tabs, the buttons, pointer and pager are all hidden and setupTabs is
			// never called.
			for (Button bttn : tabButtons)
				bttn.setVisibility(View.GONE);
			slidingPointer.setPointedCount(0);
			viewPager.setVisibility(View.GONE);
		}
		else
		{
			int n = tabIds.length;
			// Button i is labelled from rule i. Because n never exceeds rankingRules.length,
			// rankingRules[i] is always in range.
			for (int i = 0; i < n; ++i)
			{
				tabButtons[i].setText(rankingRules[i].getLabel());
				tabButtons[i].setOnClickListener(this);
				tabButtons[i].setVisibility(View.VISIBLE);
			}
			for (int i = n; i < 4; ++i)
			{
				tabButtons[i].setVisibility(View.GONE);
			}
			slidingPointer.setPointedCount(n);
			// The first tab starts highlighted with old and new index equal, and 23, the value of
			// tabIds[0], is passed to setupTabs along with the tab ids.
			updateTabSelection(0, 0);
			setupTabs(tabIds, 23);
		}

		scrollView.setBackgroundResource(R.drawable.new_set_bg);
		scrollView.setPadding(0, 0, 0, 0);
	}

	private void loadPoster()
	{
		String url = "http://www.karaoke-app.example/sysres/ActivityImg/" + posterUrl;
		posterView.loadUrlWithResource(url, 0);
	}

	/**
	 * Colors the button at newIndex as selected and all others as unselected, then moves the
	 * sliding pointer, passing whether the index changed. With a single tab only its color is set
	 * and the pointer is left alone.
	 */
	private void updateTabSelection(int oldIndex, int newIndex)
	{
		Resources res = getResources();
		if (tabIds.length == 1)
		{
			tabButtons[0].setTextColor(res.getColor(R.color.menubar_sub_tab_txt_selected));
		}
		else
		{
			for (int i = 0; i < tabIds.length; ++i)
			{
				if (i == newIndex)
					tabButtons[i].setTextColor(res.getColor(R.color.menubar_sub_tab_txt_selected));
				else
					tabButtons[i].setTextColor(res.getColor(R.color.menubar_sub_tab_txt));
			}

			slidingPointer.selectIndex(newIndex, newIndex != oldIndex);
		}
	}

	/**
	 * Linear search that returns the tab position of a child id, or -1 when the id is unknown or
	 * there are no tabs; e.g. 25 maps to 2.
	 */
	private int findTabIndex(int id)
	{
		if (tabIds == null || tabIds.length == 0)
			return -1;

		for (int i = 0, n = tabIds.length; i < n; ++i)
		{
			if (tabIds[i] == id)
				return i;
		}

		return -1;
	}

	/**
	 * Lets a tab activity register how the container scroll view detects its scroll target;
	 * EventFamiliesTabActivity calls this with its list view's detector.
	 */
	public void setTargetDetector(ContainerScrollView.TargetDetector targetDetector)
	{
		scrollView.setTargetDetecter(targetDetector);
	}

	@Override
	protected MyViewPager createViewPager()
	{
		// Reuses the pager found in findViews and looks it up again only if that has not run yet.
		if (viewPager == null)
			viewPager = (MyViewPager) findViewById(R.id.event_group_viewpager);
		return viewPager;
	}

	@Override
	protected ViewGroup createContainer()
	{
		return null;
	}

	@Override
	protected void initViews()
	{
	}

	@Override
	public void onChildAttached(int id)
	{
		int index = findTabIndex(id);
		if (index < 0 || index > tabIds.length)
			return;
		ChorusSegment tabInfo = rankingRules[index];
		if (tabInfo == null)
			return;
		// The matching ranking rule supplies the extras: start becomes displayType, end becomes
		// rankingBy and value becomes tabDataKey.
		Bundle bundle = new Bundle();
		bundle.putInt("displayType", tabInfo.getStart());
		bundle.putInt("eventId", eventId);
		bundle.putInt("rankingBy", tabInfo.getEnd());
		bundle.putString("tabDataKey", tabInfo.getValue());

		// The rule's kind picks the activity: 0 for participants, 1 for songs, 2 for families.
		// Other kinds start nothing.
		switch (tabInfo.getKind())
		{
		case 0:
			pushActivity(id, tabCodes[index], EventParticipantsTabActivity.class, bundle);
			break;
		case 1:
			pushActivity(id, tabCodes[index], EventSongsTabActivity.class, bundle);
			break;
		case 2:
			pushActivity(id, tabCodes[index], EventFamiliesTabActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int id, float offset, int offsetPixels)
	{
	}

	@Override
	public void onChildDeselected(int id)
	{
		// Highlighting is updated only when both the current child id and the given id belong to
		// tabs.
		int selIndex = findTabIndex(getCurrentId());
		int index = findTabIndex(id);
		if (selIndex >= 0 && index >= 0)
			updateTabSelection(selIndex, index);
	}

	@Override
	public void onWindowCreated(int id)
	{
	}

	@Override
	public void onWindowDestroyed(int id)
	{
	}

	@Override
	public void onWindowPaused(int id)
	{
	}

	@Override
	public boolean isGroupActive()
	{
		return false;
	}

	@Override
	public void setChangeListener(ActivityChangeListener listener)
	{
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Returning from another activity, such as the login screen, gives a stored action its
		// chance to run.
		runPendingAction();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.topbar_btn_back:
		{
			finish();
			break;
		}

		case R.id.topbar_txtbtn_right:
		{
			// A value of -1 on either bound skips that check, so an event with neither time can be
			// joined at any time.
			if (beginTime != -1 && System.currentTimeMillis() < beginTime)
			{
				ToastUtils.showShort(this, "很抱歉，本活动尚未开始，请耐心等待~");
			}
			else if (endTime != -1 && System.currentTimeMillis() > endTime)
			{
				ToastUtils.showShort(this, "很抱歉，本活动已经结束～");
			}
			else
			{
				// NORMAL signs up at once. EXPIRED stores a GroupRefreshTask and opens login, and
				// onRestart runs the task afterwards. GUEST shows a login dialog with a
				// GroupLoadListener instead.
				switch (AccountManager.getInstance().getState())
				{
				case NORMAL:
					submitSignup();
					break;
				case EXPIRED:
					setPendingAction(new GroupRefreshTask(this));
					LoginHelper.gotoLogin(this);
					break;
				case GUEST:
					LoginHelper.createLoginDialog(this, new GroupLoadListener(this));
					break;
				}
			}
			break;
		}

		case R.id.event_group_img_poster:
		{
			Intent intent = new Intent(this, WebviewInfoActivity.class);
			intent.putExtra("webview_id", eventId);
			// Channel, version name and version code are appended as query parameters after a '?'.
			intent.putExtra("webview_info_url", infoUrl + "?Channel=" + marketChannel + "&Version=" + versionName + "&VersionCode="
					+ versionCode);
			intent.putExtra("webview_title", eventTitle);
			intent.putExtra("shareEntity", buildShareEntity());
			startActivity(intent);
			break;
		}

		// Tab buttons beyond tabIds.length are set to GONE in applyLayout, so only buttons with an
		// entry here can be clicked.
		case R.id.event_group_bttn_tab0:
			switchTab(tabIds[0]);
			break;
		case R.id.event_group_bttn_tab1:
			switchTab(tabIds[1]);
			break;
		case R.id.event_group_bttn_tab2:
			switchTab(tabIds[2]);
			break;
		case R.id.event_group_bttn_tab3:
			switchTab(tabIds[3]);
			break;
		}
	}

	void setPendingAction(Runnable runnable)
	{
		this.pendingAction = runnable;
	}

	private Runnable takePendingAction()
	{
		// Reading and clearing together means a stored action is handed out at most once.
		Runnable runnable = pendingAction;
		pendingAction = null;
		return runnable;
	}

	private void runPendingAction()
	{
		Runnable runnable = takePendingAction();
		// The action is dropped, not kept, when the user is still not logged in after returning.
		if (runnable != null && AccountManager.getInstance().getState() == AccountState.NORMAL)
			runnable.run();
	}

	/**
	 * Signs up the current user. With a button URL it opens that page in WebviewInfoActivity with
	 * user, event, location and version parameters; otherwise it calls the joinactivitybybutton
	 * service method and lets SignUpCallback handle the reply. In both paths, a missing user, a
	 * user id of 0 or a null nickname only shows a login toast.
	 */
	final void submitSignup()
	{
		String longitude = "";
		String latitude = "";
		String province = "";
		String city = "";
		String country = "";

		// The stored app state is reloaded on every sign-up, and the shared
		// LocationHolder.appState is overwritten with it. Location fields missing from it are sent
		// as empty strings.
		LocationHolder.appState = new SharedPrefsConfig(KtvDarenApplication.application).loadAppState();
		LocationInfo locationInfo = null;
		if (LocationHolder.appState != null)
		{
			locationInfo = LocationHolder.appState.getLocationInfo();
		}
		if (locationInfo != null)
		{
			// Coordinates become text by string concatenation. The nickname and place names are
			// URL-encoded; the numbers are not.
			longitude = locationInfo.getLongitude() + "";
			latitude = locationInfo.getLatitude() + "";

			if (locationInfo.getProvince() != null)
			{
				province = locationInfo.getProvince();
			}

			if (locationInfo.getCity() != null)
			{
				city = locationInfo.getCity();
			}

			if (locationInfo.getArea() != null)
			{
				country = locationInfo.getArea();
			}

		}

		int joinUserId = 0;

		UserInfoEntity loggedInUser = AccountManager.getInstance().getCurrentUser(this);
		if (loggedInUser != null)
		{
			joinUserId = loggedInUser.getUserid();
		}

		if (buttonUrl != null && !buttonUrl.equals(""))
		{
			// 有用url
			if (joinUserId == 0 || loggedInUser == null || loggedInUser.getUsernick() == null)
			{
				ToastUtils.showLong(this, "请先登录，再报名");
			}
			else
			{
				String joinNick = loggedInUser.getUsernick();

				// Parameter names differ between the two paths: this URL uses userId, username and
				// wd, while the service query uses JoinUserId, JoinNick and Wd.
				final String url = this.buttonUrl + "?userId=" + joinUserId + "&activityId=" + this.eventId + "&username="
						+ URLEncoder.encode(joinNick) + "&Jd=" + longitude + "&wd=" + latitude + "&Province=" + URLEncoder.encode(province)
						+ "&city=" + URLEncoder.encode(city) + "&Country=" + URLEncoder.encode(country) + "&Channel=" + marketChannel
						+ "&Version=" + versionName + "&VersionCode=" + versionCode;

				Intent intent = new Intent();
				intent.putExtra("webview_title", this.eventTitle == null ? "网页信息" : this.eventTitle);
				intent.putExtra("webview_info_url", url == null ? "" : url);
				intent.setClass(this, WebviewInfoActivity.class);
				startActivity(intent);
			}
		}
		else
		{
			// else do request for aspx
			if (joinUserId == 0 || loggedInUser == null || loggedInUser.getUsernick() == null)
			{
				ToastUtils.showLong(this, "请先登录，再报名");
			}
			else
			{
				String joinNick = loggedInUser.getUsernick();
				String soapParam = "ActivityId=" + this.eventId + "&JoinUserId=" + joinUserId + "&JoinNick="
						+ URLEncoder.encode(joinNick) + "&Jd=" + longitude + "&Wd=" + latitude + "&Province=" + URLEncoder.encode(province)
						+ "&City=" + URLEncoder.encode(city) + "&Country=" + URLEncoder.encode(country);
				ServiceRequest request = new ServiceRequest("ActivityService.aspx", "joinactivitybybutton", soapParam);
				SignUpCallback callback = new SignUpCallback(this);
				request.execute(callback);
			}

		}
	}

	/**
	 * Builds the share data for the info page: poster image URL, info URL, title, and a
	 * description picked by the same time-window test as joining (before start, after end, or
	 * running).
	 */
	private SimpleChoice buildShareEntity()
	{
		String title = eventTitle;
		String description;
		if (beginTime != -1 && System.currentTimeMillis() < beginTime)
		{
			description = "#移动练歌房# 新活动即将开始，惊喜奖品等着你！";
		}
		else if (endTime != -1 && System.currentTimeMillis() > endTime)
		{
			description = "#移动练歌房# 又一期精彩活动落下帷幕，快来看看你上榜了没～";
		}
		else
		{
			description = "#移动练歌房# 最新活动火热进行中，小伙伴们快来加入！";
		}
		String imgLoc = "http://www.karaoke-app.example/sysres/ActivityImg/" + posterUrl;
		String targetUrl = infoUrl;
		return new SimpleChoice(imgLoc, targetUrl, title, description, 2, null, null);
	}

	@Override
	protected void onDestroy()
	{
		// Removes the activity from ActivityStack before the base teardown, pairing with the add
		// in onCreate.
		ActivityStack.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Session reporting to the analytics agent is paired with the super calls in onResume and
		// onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The scroll view is reset to the top on the first focus gain only; later focus changes
		// keep the user's scroll position.
		if (hasFocus && needsScrollReset)
		{
			scrollView.scrollTo(0, 0);
			needsScrollReset = false;
		}
	}
}
