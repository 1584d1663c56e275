/*
 * Hosts the works tabs, own works and started choruses, as child windows 33 and 34 in a view
 * pager. onCreate reads UserID, UserName and WoStatus from the intent, sets the title, and sets up
 * both tabs with the default window taken from the extras. Each child window is then pushed with a
 * fresh bundle holding the same three values. WoStatus 2 marks a named user's works: only then is
 * the group kept in ActivityStack and reported to MobclickAgent on resume and pause.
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
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.TabLayout;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.umeng.analytics.MobclickAgent;

/**
 * 该activity继承自BasicActivityGroup，
 * 作品界面的tab在这上面添加
 *
 */
public class ZuopinActivityGroup extends BasicActivityGroup implements
		View.OnClickListener {

	private MyViewPager viewPager;
	private TabLayout tabLayout;
	private Bundle extras;
	private View backButton;
	private TextView titleView;
	private String userName;
	/**
	 * 1 shows the plain title. 2 adds UserName to the title and turns on the ActivityStack and
	 * MobclickAgent handling. Any other value leaves the layout's title unchanged.
	 */
	private int woStatus = 1;
	private int userId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before setContentView, and both run before
		// super.onCreate here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zuopin_group_activity);
		super.onCreate(savedInstanceState);
		findViewById(R.id.zuopin_group_container).setBackgroundResource(
				R.drawable.new_set_bg);
		findViewById(R.id.zuopin_group_container).setPadding(0, 0, 0, 0);
		extras = getIntent().getExtras();
		if (extras != null) {
			userId = extras.getInt("UserID", 0);
			userName = extras.getString("UserName");
			woStatus = extras.getInt("WoStatus", 1);
		}
		titleView = (TextView) findViewById(R.id.topbar_txt_title);
		if (woStatus == 1) {
			titleView.setText("作品");
		} else if (woStatus == 2) {
			// A null UserName shows only the suffix, with its leading space.
			titleView.setText((userName == null ? "" : userName) + " 作品");
			ActivityStack.add(this);
		}
		// Window 33 is the default when there are no extras or no defaultWindow entry.
		setupTabs(new int[] { 33, 34 }, extras != null ? extras.getInt(
				"defaultWindow", 33) : 33);
		setSwitchDisabled(true);
	}

	@Override
	protected MyViewPager createViewPager() {
		// The pager is looked up once and cached, so repeated calls return the same view.
		if (viewPager == null) {
			viewPager = (MyViewPager) findViewById(R.id.zuopin_group_viewpager);
		}
		return viewPager;
	}

	@Override
	protected ViewGroup createContainer() {
		return (ViewGroup) findViewById(R.id.zuopin_group_container);
	}

	@Override
	protected void onDestroy() {
		if (woStatus == 2) {
			// Removal mirrors the add in onCreate, and both are keyed on WoStatus 2. woStatus
			// changes nowhere after onCreate, so adds and removals stay paired.
			ActivityStack.remove(this);
		}
		super.onDestroy();
	}

	@Override
	protected void initViews() {
		// The back button's clicks go to onClick, which calls onBackPressed.
		backButton = (ImageButton) findViewWithTouch(R.id.topbar_btn_back);
		backButton.setOnClickListener(this);
		tabLayout = (TabLayout) findViewById(R.id.tabmenu_tablayout);
		tabLayout.setItems(new String[] { "作品", "发起的合唱" });
		tabLayout.setOnItemClickListener(new TabSwitchListener(this));
		// Tab selection matches setupTabs: defaultWindow 33, or no entry at all, selects index 0,
		// and any other value selects index 1.
		if (getIntent().getIntExtra("defaultWindow", 33) == 33) {
			tabLayout.setSelected(0);
		} else {
			tabLayout.setSelected(1);
		}
	}

	/**
	 * Listener registration is ignored; this group keeps no change listener.
	 */
	@Override
	public void setChangeListener(ActivityChangeListener listener) {
	}

	@Override
	public void onChildAttached(int windowId) {
		// Each attach replaces extras with a new bundle built from the fields, so a child receives
		// only the three values read in onCreate and none of the intent's other extras.
		extras = new Bundle();
		extras.putInt("UserID", userId);
		extras.putString("UserName", userName);
		extras.putInt("WoStatus", woStatus);
		// Window 33 pushes ZuopinTabAty and window 34 pushes ChorusNewTabActivity; any other id
		// pushes nothing.
		switch (windowId) {
		case 33:
			pushActivity(windowId, 8, ZuopinTabAty.class, extras);
			break;
		case 34:
			pushActivity(windowId, 68, ChorusNewTabActivity.class, extras);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			Logger2.log("ZuopinGroupActivity", "滑动开始");
			// Starting a drag calls onWindowPaused for the current child, which this class leaves
			// empty.
			onWindowPaused(getCurrentChildId());
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			Logger2.log("ZuopinGroupActivity", "滑动结束");
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			Logger2.log("ZuopinGroupActivity", "惯性滑动");
			break;
		}
	}

	@Override
	public void onChildDeselected(int windowId) {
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
	public boolean isGroupActive() {
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions are tracked only for WoStatus 2, the same condition that governs
		// ActivityStack registration.
		if (woStatus == 2) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (woStatus == 2) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the top-bar back button is handled, and it behaves like the system back key.
		case R.id.topbar_btn_back:
			onBackPressed();
			break;
		}
	}
}
