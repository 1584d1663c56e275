/*
 * Shows one badge's details in a pull-and-release list whose adapter always reports one row.
 * initViews reads the badge id, user id and owned flag from the launching intent, wires the list
 * and posts refreshTask. requestBadgeInfo sends the badge query and hands the reply to
 * MedalDataCallback. showBadgeInfo copies the package-private badge fields into the row's views
 * and starts the image load. The row's view references are set only in MedalAdapter.getView, so
 * showBadgeInfo and showStars need that row to have been built first. Scrolling calls onStackPush
 * and onStackPop, which hide and show topMenubar when it is set.
 */
package com.pelmezo.ktvdaren.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.PullnReleaseContainer;
import com.pelmezo.ktvdaren.model.PullnReleaseListView;
import com.pelmezo.ktvdaren.model.ScaleImageView;
import com.pelmezo.ktvdaren.util.ActivityStack;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

import java.net.URLEncoder;

/**
 * Detail screen for one badge: a single list row holds all fields, filled after the badge request
 * returns and showBadgeInfo runs.
 */
public class DetailMedalActivity extends BasicActivity implements AbsListView.OnScrollListener{
	private MedalAdapter listAdapter;
	ScaleImageView badgeImage;
	boolean hasLoaded = false;// 是否已装入网络数据
	Handler handler = new Handler();
	int selectedIndex = -1;
	/**
	 * Posted by scheduleRefresh; one instance is kept so that removeCallbacks can drop an earlier
	 * pending post of it.
	 */
	private Runnable refreshTask = new MedalRefreshRunnable(this);

	private Bundle extras;
	private PullnReleaseContainer container;
	private PullnReleaseListView listView;

	private BasicTopMenubar topMenubar;
	private com.android.volley.toolbox.ImageLoader.ImageListener imageListener;
	int badgeId; // 勋章id号
	private int userId;
	private int menuBarHeight; // 顶部menubar的高度
	private boolean ownBadge;// 是否是已经获得的勋章

	// 当前可视的第一个可视项的索引
	private int lastFirstVisible = 0;
	// 当前可视的第一个可视项的top
	private int lastTop = 0;
	// 界面是否向上滚动
	volatile boolean scrollUp;
	// 当前的滚动状态
	volatile int scrollState;
	
	private ImageView starImage1;
	private ImageView starImage2;
	private ImageView starImage3;
	private ImageView starImage4;
	private ImageView starImage5;
	/**
	 * Index i holds star i+1; it is filled in getView, so it is null until the row is first built.
	 */
	private ImageView[] starImages; 
	private TextView introductionView;
	private TextView countView;
	private TextView timeView;
	TextView statusText;
	private LinearLayout timeTitleLayout;
	
	private TextView getMethodView;

	 private TextView targetView;
	/**
	 * These badge fields and starCount are package-private, so classes of the same package can set
	 * them before showBadgeInfo reads them.
	 */
	String badgeName;
	String badgeDescription;
	String countText;
	String badgeImageUrl;

	String badgeOwner;
	String badgeCondition;
	int starCount;

	String badgeAwardTime;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because the platform rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detailmedal);
		findViewById(R.id.detial_medal).setBackgroundResource(R.drawable.new_set_bg);
		findViewById(R.id.detial_medal).setPadding(0, 0, 0,0);
		// initViews runs before the activity joins ActivityStack, and onDestroy removes it again
		// before calling super.
		initViews();
		ActivityStack.add(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	public void initViews() {
		// getExtras returns null when the intent carries no extras, and the next line would then
		// fail, so callers must pass a bundle; a missing badgeid or userid reads as 0 and a
		// missing ownBadge as false.
		extras = getIntent().getExtras();
		badgeId = extras.getInt("badgeid");
		userId = extras.getInt("userid");
		ownBadge = extras.getBoolean("ownBadge");

		((TextView) findViewById(R.id.topbar_txt_title)).setText("勋章详情");
		findViewById(R.id.topbar_btn_back).setOnClickListener(
				new FinishClickListener3(this));

		// The same height is the container's top tolerance and the target offset used when a fling
		// re-aligns the list in onScrollStateChanged.
		menuBarHeight = ScreenUtil2.getTopBarFullHeight(this);
		
		container = (PullnReleaseContainer) findViewById(R.id.detailmedal_container);
		container.setCanPullUpLongList(false);
		container.setTopTolerance(menuBarHeight);

		container.setOnMenuStatusListenter(new MedalPullStateProvider(this));
		listView = (PullnReleaseListView) findViewById(R.id.detailmedal_listview);
		listAdapter = new MedalAdapter();
		listView.setAdapter(listAdapter);
		listView.setOnScrollListener(this);

		imageListener = new MedalImageListener(this);

		// Posting instead of running directly means the refresh starts only after onCreate has
		// returned.
		scheduleRefresh();

	}

	/**
	 * Removing before posting keeps at most one pending copy of refreshTask in the queue, however
	 * often this is called.
	 */
	private void scheduleRefresh() {
		if (refreshTask != null) {
			handler.removeCallbacks(refreshTask);
			handler.post(refreshTask);
		}
	}

	final void requestBadgeInfo() {
		// Builds form-style content: badgeId 5 gives "BadgeID=5", and with ownBadge and userId 9
		// it becomes "UserID=9&BadgeID=5".
		String content = "BadgeID="+ badgeId;
		if(ownBadge){
			content = "UserID="+userId+"&"+content;
		}
		new ServiceRequest("BadgeService.aspx",
				"searchuserbadgeinfo",content, new Object[0])
				.execute(new MedalDataCallback(this));
	}

	/**
	 * Must run after MedalAdapter.getView has bound the view fields and after the badge fields are
	 * filled; each view's text is replaced, not appended to.
	 */
	public void showBadgeInfo() {
		introductionView.setText(badgeDescription);
		countView.setText(countText);
		targetView.setText(badgeOwner);
		getMethodView.setText(badgeCondition);
		showStars(starCount);
		// Only the part before the first space is kept, so "A B" shows "A" and a value with no
		// space is shown whole; null clears the field.
		if(!(badgeAwardTime==null)){
			String[] s = badgeAwardTime.split(" ");
			timeView.setText(s[0]);
		}else{
			timeView.setText("");
		}
		
		loadMedalImage();

	}
	
	private void loadMedalImage(){
		// The stored name goes through the one-argument URLEncoder.encode, which uses the platform
		// default charset and turns spaces into '+', before it is appended to the image path.
		String url = "http://www.medal-server.example/sysres/BadgeImg/"+ URLEncoder.encode(badgeImageUrl);
		badgeImage.loadUrlWithTarget(url, imageListener);
	}
	
	/**
	 * Every two points light one full star and an odd remainder marks the next star with the half
	 * image: 7 gives i=3, stars 0 to 2 lit and star 3 half. Only 0 to 10 fit the five images,
	 * since 11 would index past the array. Stars already set are left as they are.
	 */
	public void showStars(int stars){
		int i = stars/2;
		if(!(stars%2==0)){
			starImages[i].setImageResource(R.drawable.starlightdark);
		}
		for(int j=0;j<i;j++){
			starImages[j].setImageResource(R.drawable.starlight);
		}
		
	}

	/**
	 * Compares the first visible row and its top with the previous call to find the direction: a
	 * higher index, or the same index with a smaller top, is upward, and the opposite is downward.
	 * Menubar calls are skipped during a fling, and the value 37 is passed through but not read by
	 * this class's overrides.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当前可视的第一个可视项
		int current_first = view.getFirstVisiblePosition();
		// 当前可视的第一个可视项的top
		View item = view.getChildAt(0);
		int current_top = item != null ? item.getTop() : 0;
		if (item != null) {
			if ((current_first > lastFirstVisible)
					|| (current_first == lastFirstVisible && current_top < lastTop)) {
				scrollUp = true;
				// While the list still sits below its top edge, upward scrolling shows the menubar
				// instead of hiding it, and the early return leaves lastFirstVisible and lastTop
				// unchanged for the next comparison.
				if (listView.getTop() > 0) {
					if (scrollState != SCROLL_STATE_FLING)
						onStackPop(37);
					return;
				} else {
					if (scrollState != SCROLL_STATE_FLING)
						onStackPush(37);
				}
			}
			if ((current_first < lastFirstVisible)
					|| (current_first == lastFirstVisible && current_top > lastTop)) {
				scrollUp = false;
				if (scrollState != SCROLL_STATE_FLING)
					onStackPop(37);
			}
			// Stored only when a first child exists, so an empty list keeps the last known
			// position.
			lastFirstVisible = current_first;
			lastTop = current_top;
		}
	}
	
	/**
	 * Returns the hidden state, so true means the menubar is hidden.
	 */
	public boolean isMenuBarHidden(){
		return topMenubar != null ? topMenubar.isHiddenNow() : false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored first so that onScroll, which checks for SCROLL_STATE_FLING, sees the new state.
		this.scrollState = scrollState;
		if (scrollState == SCROLL_STATE_FLING) {
			boolean menubar_hide = isMenuBarHidden();
			System.out.println("menubar_hide=" + menubar_hide
					+ "  mListView.getTop()=" + listView.getTop()
					+ "  scrollUp=" + scrollUp);
			// With the menubar visible, a downward fling that starts while the list top is above
			// menuBarHeight pushes the list down to exactly that height: with menuBarHeight 120
			// and top 40, dis is 80 and the top ends at 120.
			if (!menubar_hide && listView.getTop() < menuBarHeight
					&& !scrollUp) {
				System.out.println("2menuBarRealHeight=" + menuBarHeight);
				int dis = menuBarHeight - listView.getTop();
				listView.offsetTopAndBottom(dis);
			} else if (!menubar_hide && listView.getTop() > 0 && scrollUp) {
				listView.offsetTopAndBottom(-menuBarHeight);
			}
		}
	}

	/**
	 * These three hide, show and instantly show topMenubar; each does nothing while topMenubar is
	 * null, and the peek argument is not read.
	 */
	@Override
	protected void onStackPush(int peek) {
		if (topMenubar != null && topMenubar.isMenubarShown()) {
			topMenubar.hideMenubar();
		}
	}

	@Override
	protected void onStackPop(int peek) {
		if (topMenubar != null && topMenubar.isHidden()) {
			topMenubar.showMenubar();
		}
	}

	@Override
	protected void onStackClear(int peek) {
		if (topMenubar != null && topMenubar.isHiddenState()) {
			topMenubar.showMenubarDirectly();
		}
	}


	@Override
	protected void onDestroy() {
		ActivityStack.remove(this);
		super.onDestroy();
	}
	
	/**
	 * getItem returns null and getItemId 0, so nothing may rely on item lookups for this row.
	 */
	class MedalAdapter extends BaseAdapter{

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The inflated row is reused when the list passes it back, but the view fields are
			// re-read from it on every call so they point at the row being shown.
			if (convertView == null) {
				convertView = LayoutInflater.from(DetailMedalActivity.this).inflate(
						R.layout.detailmedal_item, parent,false);
			}
			
			
			introductionView = (TextView) convertView.findViewById(R.id.medal_introduction);//介绍
			countView = (TextView)convertView.findViewById(R.id.medal_count);//拥有人数/徽章等级
			
			timeTitleLayout = (LinearLayout)convertView.findViewById(R.id.medal_time_title);
			timeView = (TextView) convertView.findViewById(R.id.medal_time);//时间
			// INVISIBLE rather than GONE keeps the time title's space in the layout when the badge
			// is not owned.
			if(ownBadge){
				timeTitleLayout.setVisibility(View.VISIBLE);
			}else{
				timeTitleLayout.setVisibility(View.INVISIBLE);
			}
			
			getMethodView = (TextView)convertView.findViewById(R.id.medal_getmethod);//获得方法
			targetView = (TextView)convertView.findViewById(R.id.medal_target);//目标
			badgeImage = (ScaleImageView) convertView.findViewById(R.id.medal_image);
			
			starImage1 = (ImageView)convertView.findViewById(R.id.xingxing_image1);
			starImage2 = (ImageView)convertView.findViewById(R.id.xingxing_image2);
			starImage3 = (ImageView)convertView.findViewById(R.id.xingxing_image3);
			starImage4 = (ImageView)convertView.findViewById(R.id.xingxing_image4);
			starImage5 = (ImageView)convertView.findViewById(R.id.xingxing_image5);
			
			statusText = (TextView)convertView.findViewById(R.id.medal_update_text);
			// The array order decides which image each star index in showStars changes.
			starImages = new ImageView[]{starImage1,starImage2,starImage3,starImage4,starImage5};

			return convertView;
		}
		
		
		
	}

}
