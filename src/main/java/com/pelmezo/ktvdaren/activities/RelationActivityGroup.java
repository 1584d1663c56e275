/*
 * Hosts two tabbed children, following ("关注") and fans ("粉丝"), in a view pager, for either the
 * user's own friends (WoStatus 1) or another user's (WoStatus 2). onCreate reads the user and the
 * counts from the intent extras, labels the tabs, and registers child ids 41 and 42.
 * onChildAttached then pushes an AttentionFansTabActivity for each id. Mode 2 also adds the
 * activity to ActivityStack until onDestroy and reports resume and pause to Umeng analytics.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdaren.services.KtvdarenResidentServer;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class RelationActivityGroup extends BasicActivityGroup implements View.OnClickListener {
	private MyViewPager viewPager;
	private TextView titleView;
	private TabLayout tabLayout;
	private View closeButton;
	// 1：自己的好友，2：他人的好友
	private int woStatus = 1;
	private int userId = 0;
	private int attentionCount;
	private String userName;
	/**
	 * A public static flag; nothing in this class reads or writes it.
	 */
	public static boolean needRefresh = false;
	private int fansCount;
	/**
	 * Holds the intent extras at first, then the last bundle built in onChildAttached.
	 */
	private Bundle arguments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the window feature to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.relation_group_activity);
		// tabLayout is assigned in initViews and used just below, so that method must have run by
		// this point. The layout is set first so that the views it looks up exist.
		super.onCreate(savedInstanceState);

		View view = findViewById(R.id.relation_group_container);
		view.setBackgroundResource(R.drawable.new_set_bg);
		view.setPadding(0, 0, 0, 0);

		arguments = getIntent().getExtras();
		// Without extras, the defaults stay in place: user id 0, mode 1, and both counts 0.
		if (arguments != null) {
			userId = arguments.getInt("UserID", 0);
			userName = arguments.getString("UserName");
			woStatus = arguments.getInt("WoStatus", 1);
			fansCount = arguments.getInt("FansCount");
			attentionCount = arguments.getInt("ConsernsCount");
		}
		// 初始化时的关注数和粉丝数
		tabLayout.setTabText(0, "关注(" + attentionCount + ")");
		tabLayout.setTabText(1, "粉丝(" + fansCount + ")");

		titleView = (TextView) findViewById(R.id.topbar_txt_title);
		if (woStatus == 1) {
			titleView.setText("我的好友");
		} else if (woStatus == 2) {
			titleView.setText((userName == null ? "" : userName) + " 好友");
			// Only mode 2 pushes onto ActivityStack, and onDestroy removes it under the same
			// condition. A mode other than 1 or 2 leaves the title unset.
			ActivityStack.add(this);
		}

		// Ids 41 and 42 are the child ids that onChildAttached maps to the following tab and the
		// fans tab.
		setupTabs(new int[] { 41, 42 }, 41);
		setSwitchDisabled(true);
		KtvDarenApplication app = (KtvDarenApplication) getApplication();
		KtvdarenResidentServer.ServiceBinder serviceBinder = app.getResidentService();
		// The resident service may not be bound yet; then no friend update is requested.
		if (serviceBinder != null) {
			serviceBinder.requestFriendUpdate();
		}
	}

	@Override
	protected MyViewPager createViewPager() {
		// Looked up once and cached, so repeated calls return the same pager.
		if (viewPager == null) {
			viewPager = (MyViewPager) findViewById(R.id.relation_group_viewpager);
		}
		return viewPager;
	}

	@Override
	public void onChildAttached(int id) {
		// A fresh bundle is built for each child, replacing the intent extras held in the same
		// field.
		arguments = new Bundle();
		arguments.putInt("UserID", userId);
		arguments.putString("UserName", userName);
		arguments.putInt("WoStatus", woStatus);
		switch (id) {
		case 41:
			// ActivityStatus 0 selects the following list and 1 selects the fans list. Any other
			// id pushes nothing.
			arguments.putInt("ActivityStatus", 0);
			pushActivity(id, 35, AttentionFansTabActivity.class, arguments);
			break;
		case 42:
			arguments.putInt("ActivityStatus", 1);
			pushActivity(id, 36, AttentionFansTabActivity.class, arguments);
			break;
		}
	}

	// 0：空闲，1：拖动中，2：惯性滑动中
	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_IDLE:
			Logger2.log("RelationActivityGroup", "滑动结束");
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			Logger2.log("RelationActivityGroup", "滑动开始");
			// Notifies the current child when a drag starts; onWindowPaused is empty here.
			onWindowPaused(getCurrentChildId());
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			Logger2.log("RelationActivityGroup", "惯性滑动");
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	protected ViewGroup createContainer() {
		return (ViewGroup) findViewById(R.id.relation_group_container);
	}

	@Override
	public void onChildDeselected(int id) {

	}

	@Override
	public void onWindowCreated(int windowId) {

	}

	@Override
	public void onWindowPaused(int windowId) {

	}

	@Override
	public void onWindowDestroyed(int windowId) {

	}

	@Override
	protected void initViews() {
		closeButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		closeButton.setOnClickListener(this);
		tabLayout = (TabLayout) findViewById(R.id.tabmenu_tablayout);
		String[] titles = new String[] { "关注", "粉丝" };
		tabLayout.setItems(titles);
		tabLayout.setOnItemClickListener(new RenqiTabSelectListener(this));
		// The titles set here are replaced in onCreate with texts that include the counts.
		tabLayout.setSelected(0);
	}

	@Override
	public boolean isGroupActive() {
		// This group always reports itself as inactive.
		return false;
	}

	@Override
	protected void onDestroy() {
		if (woStatus == 2) {
			ActivityStack.remove(this);
		}
		super.onDestroy();
	}

	@Override
	public void setChangeListener(AbstractActivityGroup.ActivityChangeListener listener) {

	}

	public void refreshPage() {
		// Only the following tab label is refreshed. For example, a count of 3 becomes "关注(4)".
		// The fans label keeps the value it got in onCreate.
		attentionCount++;
		tabLayout.setTabText(0, "关注(" + attentionCount + ")");
	}

	public void refreshRelations() {
		// Decrements with no lower bound, so repeated calls can push the label below zero.
		attentionCount--;
		tabLayout.setTabText(0, "关注(" + attentionCount + ")");
	}

	public void setRelationCount(int count) {
		attentionCount = count;
		tabLayout.setTabText(0, "关注(" + attentionCount + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (woStatus == 2)
			com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (woStatus == 2)
			com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
