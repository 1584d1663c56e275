/*
 * Builds a shop page from intent extras. The page has a top bar with a back button and the shop
 * title, a poster scaled to the screen width, and three tab buttons over a pager of child
 * activities that each receive the shop id. onCreate requires the order bindViews, readIntent,
 * setupViews, because setup needs both the bound views and the computed poster height. Tab button
 * clicks and child selection changes both end in selectTab, which recolors the buttons and moves
 * the sliding pointer. Child tabs hand their list scroll detectors to the shared
 * ContainerScrollView through setScrollDetector.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.ContainerScrollView;
import com.pelmezo.ktvdaren.model.MyViewPager;
import com.pelmezo.ktvdaren.model.SlidingPointer;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.umeng.analytics.MobclickAgent;

@TargetApi(11)
public class KtvshopActivityGroup extends BasicActivityGroup implements View.OnClickListener {
	private int shopId;
	private String shopName;
	private String basePath;
	private String themePath;
	private int posterHeight;
	
	private View backButton;
	private TextView titleView;
	private ContainerScrollView scrollView;
	private BaseImageView posterView;
	private Button[] tabButtons;
	private SlidingPointer slidingPointer;
	
	private MyViewPager viewPager;

	// child ids of the tabs: hot, newest, events
	private int[] tabIds = new int[] 
			{28, 29, 27};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes before
		// both super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ktvshop_activity_group);
		
		bindViews();
		readIntent();
		setupViews();
	}
	private void bindViews(){
		backButton = findViewById(R.id.topbar_btn_back);
		titleView = (TextView)findViewById(R.id.topbar_txt_title);
		scrollView = (ContainerScrollView)findViewById(R.id.ktvshop_group_scrollView);
		posterView = (BaseImageView)scrollView.findViewById(R.id.ktvshop_group_img_poster);
		
		tabButtons=new Button[3];
		tabButtons[0] = (Button) scrollView.findViewById(R.id.ktvshop_group_bttn_tab0);
		tabButtons[1] = (Button) scrollView.findViewById(R.id.ktvshop_group_bttn_tab1);
		tabButtons[2] = (Button) scrollView.findViewById(R.id.ktvshop_group_bttn_tab2);
		slidingPointer = (SlidingPointer) findViewById(R.id.ktvshop_topbar_submenu_slidingpointer);
		
		viewPager = (MyViewPager)scrollView.findViewById(R.id.ktvshop_group_viewpager);
	}
	private void readIntent(){
		Intent intent = getIntent();
		shopId = intent.getIntExtra("ktvshop_id", -1);
		shopName = intent.getStringExtra("ktvshop_name");
		themePath = intent.getStringExtra("ktvshop_theme_path");
		basePath = intent.getStringExtra("ktvshop_basicpath");
		
		int posterOriginWidth = intent.getIntExtra("ktvshop_theme_width", 480);
		int posterOriginHeight = intent.getIntExtra("ktvshop_theme_height", 0);
		Log.d("KtvshopActivityGroupLOG", "posterOriginWidth = " + posterOriginWidth + "   posterOriginHeight = " + posterOriginHeight);
		int screenWidth = ScreenUtil2.getScreenWidth(this);
		if(posterOriginWidth == 0 || posterOriginHeight == 0){
			posterHeight = 0;
		}else{
			// Scales the poster to screen width and keeps its aspect ratio, with integer division
			// truncating: a 480x300 poster on a 720-pixel-wide screen gives 720 * 300 / 480 = 450.
			// Missing extras default to 480 by 0. A zero in either dimension gives posterHeight 0,
			// which also avoids dividing by zero.
			posterHeight = screenWidth * posterOriginHeight / posterOriginWidth;
		}
	}
	private void setupViews(){
		//退出按钮设置监听
		backButton.setOnClickListener(this);
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)scrollView.getLayoutParams();
		if(lp == null){
			lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		lp.gravity = Gravity.TOP;
		scrollView.setLayoutParams(lp);
		
		ViewGroup.LayoutParams posterLp = posterView.getLayoutParams();
		posterLp.height = posterHeight;
		posterView.setLayoutParams(posterLp);
		// The same height sizes the poster view and is passed to the scroll view as its child
		// extra height.
		scrollView.setChildExtraHeight(posterHeight);
		
		tabButtons[0].setOnClickListener(this);
		tabButtons[1].setOnClickListener(this);
		tabButtons[2].setOnClickListener(this);
		
		//设置标题
		String strTitle = shopName==null?"":shopName;
		titleView.setText(strTitle);
		
		//设置海报
		posterView.setOnClickListener(this);
		loadPoster();
		
		// Marks tab 0 before setupTabs starts on its child id 28. The old and new index are equal,
		// so the pointer's changed flag is false.
		selectTab(0, 0);
		
		setupTabs(tabIds, tabIds[0]);
		
		scrollView.setBackgroundResource(R.drawable.new_set_bg);
		scrollView.setPadding(0, 0, 0, 0);
	}
	
	private void loadPoster(){
		String url = null;
		if(basePath != null && !basePath.equals("")){
			// A non-empty basePath gives basePath/themePath; otherwise themePath is appended to a
			// fixed host prefix.
			url = basePath + "/" + themePath;
		}else{
			url = "http://www.poster-host.example/sysres/KtvImg/"+themePath;
		}
		posterView.loadUrlWithResource(url, R.drawable.ktvshop_default_shoptheme);
	}

	
	private void selectTab(int oldIdx, int newIdx){		
		Resources res = getResources();
		
		// With a single tab, button 0 just gets the selected color and the pointer is set to one
		// position. Otherwise every button is recolored so that only newIdx shows as selected.
		if(tabIds.length == 1){
			tabButtons[0].setTextColor(res.getColor(R.color.menubar_sub_tab_txt_selected));
			slidingPointer.setPointedCount(1);
		}
		else{
			for(int i = 0; i < tabIds.length; i++){
				if(i == newIdx){
					tabButtons[i].setTextColor(res.getColor(R.color.menubar_sub_tab_txt_selected));
				}
				else{
					tabButtons[i].setTextColor(res.getColor(R.color.menubar_sub_tab_txt));
				}
			}
			// The flag is true only when the selection moved: selectTab(0, 2) passes true,
			// selectTab(0, 0) passes false.
			slidingPointer.selectIndex(newIdx, newIdx != oldIdx);
		}
	}
	/**
	 * Looks up activityId in tabIds. It returns that tab's index, or
	 * -1 if tabIds is empty or the id is absent.
	 */
	private int findTabIndex(int activityId){
		int i = 0;
		if(tabIds == null || tabIds.length == 0){
			return -1;
		}
		for(i = 0; i < tabIds.length; i++){
			if(tabIds[i] == activityId){
				return i;
			}
		}
		return -1;
	}

	@Override
	protected MyViewPager createViewPager() {
		// If this runs before bindViews has set the field, the pager is looked up from the whole
		// window; either way the same view is kept and returned.
		if(viewPager == null){
			viewPager = (MyViewPager)findViewById(R.id.ktvshop_group_viewpager);
		}
		return viewPager;
	}
	
	@Override
	protected ViewGroup createContainer() {
		return null;
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	public void onChildAttached(int activityId) {
		Bundle args = new Bundle();
		// Creates each child tab from its id, giving each the shop id: 29 pushes
		// KtvshopZuixinTabActivity, 28 pushes KtvshopRenqiTabActivity, and 27 pushes
		// KtvshopEventsTabActivity. The Renqi and Events tabs compare getActivityId() with 59 and
		// 57, the second numbers passed here. Any other id pushes nothing.
		switch(activityId){
		case 29:
			args.putInt("ktvshop_id", shopId);
			pushActivity(29, 58, KtvshopZuixinTabActivity.class, args);
			break;
		case 28:
			args.putInt("ktvshop_id", shopId);
			pushActivity(28, 59, KtvshopRenqiTabActivity.class, args);
			break;
		case 27:
			args.putInt("ktvshop_id", shopId);
			pushActivity(27, 57, KtvshopEventsTabActivity.class, args);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onWindowCreated(int activityId) {}

	@Override
	public void onWindowPaused(int activityId) {}

	@Override
	public void onWindowDestroyed(int activityId) {}

	@Override
	public void setChangeListener(AbstractActivityGroup.ActivityChangeListener l) {
		
	}

	@Override
	public boolean isGroupActive() {
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.ktvshop_group_bttn_tab0:
			// Button i switches to tabIds[i], so reordering tabIds changes which child each button
			// opens.
			switchTab(tabIds[0]);
			break;
		case R.id.ktvshop_group_bttn_tab1:
			switchTab(tabIds[1]);
			break;
		case R.id.ktvshop_group_bttn_tab2:
			switchTab(tabIds[2]);
			break;
		default:
			break;
		}
	}

	@Override
	public void onChildDeselected(int activityId) {
		
		// Maps the group's current id and the given id to tab indexes. If either is not a tab id,
		// the buttons and pointer stay unchanged.
		int preIdx = findTabIndex(getCurrentId());
		int curIdx = findTabIndex(activityId);
		if(preIdx < 0 || curIdx < 0){
			return;
		}
		selectTab(preIdx, curIdx);
	}
	
	public void setScrollDetector(ContainerScrollView.TargetDetector detector){
		scrollView.setTargetDetecter(detector);
	}

	/**
	 * Cleared on the first focus gain, which scrolls the container to the top once; later focus
	 * changes keep the scroll position.
	 */
	boolean initialScrollPending = true;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(initialScrollPending){
				scrollView.scrollTo(0, 0);
				initialScrollPending = false;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
}
