/*
 * An about screen that shows the app version and a QR code image inside a one-row list. The list
 * sits in a pull container that works with the top menu bar. onScroll compares the first child's
 * top with the previous value to set listPulled, then calls onStackPush or onStackPop with the
 * fixed id 21; these act only when that id equals getActivityId(). onScrollStateChanged reads
 * listPulled and scrollState from onScroll and, during a fling, shifts the list by the top
 * tolerance.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.EditUserContainer;
import com.pelmezo.ktvdaren.model.PullnReleaseListView;
import com.pelmezo.ktvdaren.util.CacheImageUtil;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.util.ServiceRequest;

public class NewMoreAboutActivity extends BasicActivity implements OnScrollListener {
	
	/**
	 * Both tolerances are read from ScreenUtil2 in initViews. The top tolerance also serves as the
	 * container's top tolerance and as the fling shift distance.
	 */
	private int mTopTolerance = 0;
	private int mBttmTolerance = 0;
	
	private ImageButton goBackButton;
	private EditUserContainer container;
	private BasicTopMenubar topMenuBar;
	private LinearLayout topBarHideLayout;
	private PullnReleaseListView listView;
	
	private MoreAboutAdapter adapter;

	private Handler handler = new Handler();
	
	/** 版本信息 */
	private String versionName;
	private TextView versionText;
	private Button moreButton;

	ImageView codeImage;
	Bitmap codeBitmap;
	
	/**
	 * Written by the scroll callbacks: onScroll sets listPulled, and onScrollStateChanged sets
	 * scrollState and reads listPulled.
	 */
	volatile boolean listPulled;
	volatile int scrollState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_more_about_activity);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}
	
	@Override 
	protected void onPause() 
	{
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private boolean initialized = false;
	
	private void initViews() {
		
		// These must be read before the container receives the top tolerance below.
		mTopTolerance = ScreenUtil2.getTopBarFullHeight(this);
		mBttmTolerance = ScreenUtil2.getBottomBarHeight(this);
		
		goBackButton = (ImageButton) findViewById(R.id.more_about_goback);
		goBackButton.setOnClickListener(new MoreAboutBackClickListener(
				this));
		
		topMenuBar = (BasicTopMenubar) findViewById(R.id.more_about_top_bar);
		topBarHideLayout = (LinearLayout) findViewById(R.id.more_about_top_bar_hide);
		if(topBarHideLayout == null) Log.d("MoreActivity", "topBarHide == null");
		container = (EditUserContainer)findViewById(R.id.more_about_container);
		container.setCanPullUpLongList(false);
		container.setTopTolerance(mTopTolerance);
		// Each listener receives this activity, so the container can query and drive the menu
		// state here.
		container.setOnMenuStatusListenter(new MoreAboutPullStateProvider(this));
		container.setOnChildStatusChangeListener(new MoreAboutPullListener(this));
		
		
		listView = (PullnReleaseListView)findViewById(R.id.more_about_listview);
		adapter = new MoreAboutAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
	}
	
	private void loadEditionInfo(final Context cx) {
		// Defaults to "1" unless the manifest metadata holds MARKET_CHANNEL. For example, a value
		// of 5 produces the query "channel=5&mobiletype=0".
		String channel = "1";
		ApplicationInfo appInfo = null;
		try {
			appInfo = cx.getPackageManager()
					.getApplicationInfo(cx.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (appInfo != null) {
			Object o = appInfo.metaData.get("MARKET_CHANNEL");
			if (o != null) {
				channel = o + "";
			}
		}
		String fcond = "channel=" + channel + "&mobiletype=0";
		ServiceRequest request = new ServiceRequest("AgreementService.aspx",
				"searcheditioninfoforerweima", fcond);
		// The reply goes to QrCodeCallback, which holds both this activity and the context.
		request.execute(new QrCodeCallback(this, cx));
	}
	
	/**
	 * Exposes exactly one row of a single view type, which holds the version text, the website
	 * button and the QR code image.
	 */
	public class MoreAboutAdapter extends BaseAdapter {
		final NewMoreAboutActivity activity = NewMoreAboutActivity.this;
		
		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				LayoutInflater li = LayoutInflater.from(NewMoreAboutActivity.this);
				convertView = li.inflate(R.layout.new_more_about_listitem, parent, false);
			}
			// Every getView call rebinds the activity's moreButton, versionText and codeImage
			// fields to this row. It also sends a fresh edition-info request, so each rebuild of
			// the row repeats the network call.
			moreButton = (Button)convertView.findViewById(R.id.more_about_btn);
			moreButton.setOnClickListener(new WebsiteClickListener(this));
			
			versionText = (TextView) convertView.findViewById(R.id.more_about_version);
			// If reading the version throws, versionName keeps its earlier value, which is null on
			// the first pass, and that value is displayed.
			try {
				versionName = CacheImageUtil
						.getVersionName(NewMoreAboutActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			versionText.setText(versionName);
			
			codeImage = (ImageView) convertView.findViewById(R.id.more_about_code);
			loadEditionInfo(NewMoreAboutActivity.this);
			
			return convertView;
		}
		
	}
	
	boolean loaded = false;
	
	/**
	 * Reports whether the top menu bar is currently hidden (pushed away). It is
	 * false before the bar is found.
	 */
	public boolean isTopMenuBarHidden() {
		return topMenuBar != null && topMenuBar.isHiddenState();
	}
	
	@Override
	public void onWindowFocusChanged(boolean b) {
		super.onWindowFocusChanged(b);
		// Each time focus returns while the bar is visible, both tolerances are applied to the
		// container again.
		if (b && !isTopMenuBarHidden()) {
			container.setTopTolerance(mTopTolerance);
			container.setmBttmTolerence(mBttmTolerance);
		}
	}
	
	/**
	 * The previous first-visible position and first-child top. onScroll compares against these to
	 * tell the scroll direction.
	 */
	private int	lastFirstVisible	= 0;
	private int	lastChildTop		= 0;
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		// Only flings adjust the list position. For example, with mTopTolerance 120, an unpulled
		// list whose top is 40 is shifted down by 80 so its top lands at 120. A pulled list with a
		// positive top is shifted up by 120.
		if(scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			boolean menuStacked = isTopMenuBarHidden();
			if(!menuStacked && listView.getTop() < mTopTolerance && !listPulled) {
				int offset = mTopTolerance-listView.getTop();
				listView.offsetTopAndBottom(offset);
			} else if (!menuStacked && listView.getTop() > 0 && listPulled) {
				listView.offsetTopAndBottom(-mTopTolerance);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		int curFirstVisible = view.getFirstVisiblePosition();
		View firstChild =  view.getChildAt(0);
		if(firstChild != null) {
			int childTop = firstChild.getTop();
			// Only a change in position or child top triggers any action.
			if (curFirstVisible != lastFirstVisible || lastChildTop != childTop) {
				// The child top is smaller than before, so the content moved up. For example, a
				// previous top of 0 and a current top of -15 sets listPulled.
				if (childTop < lastChildTop) {
					listPulled = true;
					if(listView.getTop() > 0) {
						if(scrollState != OnScrollListener.SCROLL_STATE_FLING)
							onStackPop(21);
						// This return skips the updates below, so the next call still compares
						// against the old position.
						return;
					} else {
						if(scrollState != OnScrollListener.SCROLL_STATE_FLING)
							onStackPush(21);
					}
				}
				// The content moved down, so the list counts as not pulled and the bar is asked to
				// come back.
				if(childTop > lastChildTop) {
					listPulled = false;
					if(scrollState != OnScrollListener.SCROLL_STATE_FLING)
						onStackPop(21);
				}
				lastFirstVisible = curFirstVisible;
				lastChildTop = childTop;
			}
		}
	}
	
	//用户主动堆栈压入动作
	@Override
	protected void onStackPush(int activityId) {
		// Notifies the parent group only when the id matches this activity and a parent group
		// exists.
		if(activityId == getActivityId() && getParentGroup() != null)
			getParentGroup().onWindowCreated(activityId);
	}
	
	//用户主动堆栈弹出动作
	@Override
	protected void onStackPop(int activityId) {
		// Acts only while the bar is hidden. It notifies the parent group first and then animates
		// the bar back into view.
		if(activityId == getActivityId() && topMenuBar != null && topMenuBar.isHidden()) {
			if(getParentGroup() != null) getParentGroup().onWindowDestroyed(activityId);
			topMenuBar.showMenubar();
		}
			
	}
	
	//顶级堆栈清空动作
	@Override
	protected void onStackClear(int activityId) {
		// Unlike onStackPop, this checks isHiddenState, reports onWindowPaused and shows the bar
		// directly.
		if(activityId == getActivityId() && topMenuBar != null && topMenuBar.isHiddenState()) {
			if(getParentGroup() != null) getParentGroup().onWindowPaused(activityId);
			topMenuBar.showMenubarDirectly();
		}
	}
}
