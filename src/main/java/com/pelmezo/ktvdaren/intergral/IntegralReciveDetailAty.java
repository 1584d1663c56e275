/*
 * Shows one gift's detail screen for a user: a header with the gift image and counts, a paged list
 * of receive records, and a panel that slides in to use or present the gift. onCreate runs
 * initViews and then initData, which reads "userid" and "giftid" from the intent and finishes if
 * either is 0. It then wires the list with header, footer and adapter, and posts delayed tasks
 * that load the gift and the first records. The use and bestowal buttons open the panel through
 * showPanel, which fills it via setupPanelForAction before animating; hidePopup animates it away.
 * Scrolling past the header loads further pages, and three scroll callbacks in one direction hide
 * or show the top menubar.
 */
package com.pelmezo.ktvdaren.intergral;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.BasicActivity;
import com.pelmezo.ktvdaren.activities.KongjianActivity;
import com.pelmezo.ktvdaren.model.BaseImageView;
import com.pelmezo.ktvdaren.model.BasicTopMenubar;
import com.pelmezo.ktvdaren.model.CloudTextView2;
import com.pelmezo.ktvdaren.model.ImageTextView;
import com.pelmezo.ktvdaren.model.IntegralReciveDetailItemView;
import com.pelmezo.ktvdaren.model.ListFooterLoadView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.model.GiftCount;
import com.pelmezo.ktvdarenlib.model.GoodsEntity;
import com.pelmezo.ktvdarenlib.model.IntegralReciveDetailInfoEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.protocol.ParamBuilder;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers itself as the list's scroll listener, so onScroll drives both paging and menubar
 * visibility.
 */
public class IntegralReciveDetailAty extends BasicActivity implements AbsListView.OnScrollListener  {
	private View utilityView;
	private View useView;
	private View bestowalView;
	private ImageView backButton;
	private BasicTopMenubar topMenubar;
	/**
	 * Full-screen frame that hosts popupView; a tap on it closes the panel, and onBackPressed
	 * checks its visibility.
	 */
	View popupFrame;		// 弹出的礼物面板
	View popupView;			// 弹出的礼物面板
	
	/**
	 * Shows the utility bar (use/bestowal) only when true, and is passed to each row when it is
	 * bound.
	 */
	private boolean isMySpace;
	int userId;
	int giftId;
	/**
	 * Heights handed back to the list when scrolling down restores the bars; the upward path sets
	 * both to 0.
	 */
	private int topHeadHeight;
	private int bottomFooterHeight;
	
	private BaseImageView giftImage;
	CloudTextView2 totalCountText;
	CloudTextView2 usableCountText;
	
	/**
	 * Position and top offset from the previous onScroll call, compared with the current ones to
	 * tell scroll direction.
	 */
	private int lastFirstVisible;
	private int lastTopOffset;
	
	/**
	 * Consecutive same-direction scroll callbacks; each counter resets when the other direction is
	 * seen.
	 */
	private int upScrollCount;
	private int downScrollCount;
	
	protected PullToRefreshListView listView;
	protected ListFooterLoadView footerView;
	protected RecordAdapter adapter;
	
	/**
	 * Each task has its own handler so the post methods can cancel a pending run of one task
	 * without touching the others.
	 */
	private Runnable loadGiftTask = new LoadGiftRunnable(this);
	private Handler loadGiftHandler = new Handler();
	private Runnable loadRecordTask = new LoadRecordRunnable(this);
	private Handler loadRecordHandler = new Handler();
	private Runnable refreshCountTask = new RefreshCountRunnable(this);
	private Handler refreshCountHandler = new Handler();
	 LoadingDataProgress loadingProgress;
	GiftCount giftInfo= null;
	
	 boolean loaded = false;
	
	 GiftRecordStore giftRecordStore = null;
	 GiftRecordStore.Record useRecord = null;
	 /**
	  * Created lazily with the "user_use_record" key the first time the use panel opens;
	  * bestowalRecord is filled from it.
	  */
	 GiftRecordStore useRecordStore = null;
	 GiftRecordStore.Record bestowalRecord = null;
	

	int pickedIndex = 0;
	
	 ImageTextView headerView;	// 列表头View
	 View topIdView;
	
	 TextView panelArr01Text;
	 TextView panelArr02Text;
	 TextView panelArr10Text;
	 TextView panelArr11Text;
	 EditText inputEdit;
	 ImageView pickerButton;
	 ImageView panelImageButton;
	 TextView panelTitleText;
	 TextView panelTargetText;
	 TextView panelLabelText;
	 TextView panelDescText;
	 TextView panelCancelButton;
	 TextView panelConfirmButton;
	 LinearLayout panelExtraLayout;
	 InputMethodManager inputMethodManager;

	
	
	GoodsEntity currentGift;		// 当前礼物的信息
	

	
	String friendUserIdCrypted = null;
	com.pelmezo.ktvdaren.popup.LoadingDialog loadingDialog;
	
	/**
	 * Static handler used only to post the delayed keyboard-show runnable.
	 */
	private static Handler uiHandler = new Handler();
	
	public enum GiftType {
		GiftType_1,
		GiftType_2,
		GiftType_3,
		GiftType_4,
	}
	 View.OnClickListener panelClickListener = new PanelClickListener(this);
	 TextWatcher inputWatcher;
	long lastTickTime;
	/**
	 * Set to R.id.use or R.id.bestowal just before showPanel, recording which action the open
	 * panel serves.
	 */
	int pendingActionId;
	String musicName = "";

	/**
	 * Reset to "0" in hidePopup and set from the song picker result in onActivityResult.
	 */
	String musicId = "0";
	
	int giftCount = 1;		// 已选中的礼物的数量
	int useCount;			//今天可以使用的礼物数量
	int bestowalCount;		//今天可以传送的礼物数量
	int selectedMode = 0;
	/**
	 * Copied into bestowalCount when the bestowal panel opens; negatives are shown as 0.
	 */
	int bestowalLimit = 0;
	
	 JSONObject extraJson;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initData, because initData uses listView, footerView,
		// loadingProgress and utilityView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integralrecivedetail_listview_activity);
		initViews();
		initData();

	}
	
	/**
	 * Binds the screen's views and one shared click listener. The popup panel is inflated with
	 * attachToRoot false and then added to the frame by hand. The null check means the panel and
	 * its listeners are created only once.
	 */
	private void initViews() {		
		utilityView = findViewById(R.id.utility);
		useView = findViewById(R.id.use);
		bestowalView = findViewById(R.id.bestowal);
		popupFrame = findViewById(R.id.framelayout);
		backButton = (ImageView) findViewById(R.id.back);
		topMenubar = (BasicTopMenubar) findViewById(R.id.top_menu);
		
		ButtonClickListener clickListener = new ButtonClickListener();
		backButton.setOnClickListener(clickListener);
		bestowalView.setOnClickListener(clickListener);
		popupFrame.setOnClickListener(clickListener);
		useView.setOnClickListener(clickListener);
		
		topMenubar.setOnClickListener(clickListener);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview_listview);
		loadingProgress = (LoadingDataProgress) findViewById(R.id.listview_loading);
		loadingProgress.setVisibility(View.INVISIBLE);
		
		footerView = (ListFooterLoadView) LayoutInflater.from(this).inflate(R.layout.list_footer_loader_view, null);

		// 初始化布局
		if(popupView == null){
			popupView = LayoutInflater.from(this).inflate(R.layout.integralrecivedetail_pw, (FrameLayout) popupFrame, false);
			topIdView = popupView.findViewById(R.id.topid);
			((FrameLayout) popupFrame).addView(popupView);
			bindPanelViews();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		backButton.setOnClickListener(null);
		bestowalView.setOnClickListener(null);
		popupFrame.setOnClickListener(null);
		useView.setOnClickListener(null);
		topMenubar.setOnClickListener(null);
		footerView.setOnClickListener(null);
		listView.setOnScrollListener(null);
		topIdView.setOnClickListener(null);
		pickerButton.setOnClickListener(null);
		panelImageButton.setOnClickListener(null);
		panelTargetText.setOnClickListener(null);
		panelCancelButton.setOnClickListener(null);
		panelConfirmButton.setOnClickListener(null);
	}
	
	@Override
	public void onBackPressed() {
		// Anything other than INVISIBLE counts as open, so Back first closes the panel and only a
		// second Back leaves.
		if(popupFrame.getVisibility() != View.INVISIBLE){
			hidePopup();
		} else {
			super.onBackPressed();
		}
	}
	
	protected void hidePopup() {
		// Removes the numeric watcher and restores multi-line text input, undoing what the use
		// branch of setupPanelForAction set.
		inputEdit.removeTextChangedListener(inputWatcher);
		inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		musicId = "0";
		popupView.clearAnimation();
		
		// Slides the panel below its own bottom plus 40 px; for height 500 and top 100 it moves
		// 640 px down over 600 ms.
		Animation moveDown = new TranslateAnimation(0, 0, 0, popupView.getHeight() + popupView.getTop() + 40);
		moveDown.setDuration(600);
		
		AnimationSet animationSet = new AnimationSet(false);
		RotateAnimation rotateAnim = new RotateAnimation(0, 2, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(500);
		rotateAnim.setStartOffset(0);
		// With factor 1 the 2-degree tilt is reached in the first 40% of 500 ms, i.e. 200 ms, and
		// then held.
		rotateAnim.setInterpolator(new BounceInterpolator(1f));
		animationSet.addAnimation(rotateAnim);
		animationSet.addAnimation(moveDown);
		// fillAfter keeps the panel at its moved-away position after the animation;
		// HidePopupListener handles the end.
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new HidePopupListener(this));
		
		popupView.startAnimation(animationSet);
	}
	/**
	 * Requires popupView to be inflated and topIdView to be found first; all six clickable panel
	 * views share panelClickListener.
	 */
	private void bindPanelViews() {
		panelArr01Text	= (TextView) popupView.findViewById(R.id.arr_0_1);
		panelArr02Text	= (TextView) popupView.findViewById(R.id.arr_0_2);
		panelArr10Text 	= (TextView) popupView.findViewById(R.id.arr_1_0);
		panelArr11Text 	= (TextView) popupView.findViewById(R.id.arr_1_1);
		inputEdit 	= (EditText) popupView.findViewById(R.id.arr_1_2);
		pickerButton = (ImageView) popupView.findViewById(R.id.arr_1_3);
		panelImageButton = (ImageView) popupView.findViewById(R.id.arr_1_4);
		panelTitleText = (TextView) popupView.findViewById(R.id.arr_2_0);
		panelTargetText = (TextView) popupView.findViewById(R.id.arr_2_1);
		panelLabelText = (TextView) popupView.findViewById(R.id.arr_3_0);
		panelDescText = (TextView) popupView.findViewById(R.id.arr_3_1);
		panelCancelButton = (TextView) popupView.findViewById(R.id.arr_4_0);
		panelConfirmButton = (TextView) popupView.findViewById(R.id.arr_4_1);
		panelExtraLayout = (LinearLayout) popupView.findViewById(R.id.arr_1_3_0);
		
		topIdView.setOnClickListener(panelClickListener);
		pickerButton.setOnClickListener(panelClickListener);
		panelImageButton.setOnClickListener(panelClickListener);
		panelTargetText.setOnClickListener(panelClickListener);
		panelCancelButton.setOnClickListener(panelClickListener);
		panelConfirmButton.setOnClickListener(panelClickListener);
	}
	
	/**
	 * Returns true only when a keyboard was actually hidden, which lets a frame tap dismiss the
	 * keyboard without closing the panel.
	 */
	protected boolean hideKeyboard()  {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)	return imm.hideSoftInputFromWindow(panelDescText.getWindowToken(), 0);
        return false;
	}
	
	protected void showPanel(GiftType giftType, int actionId) { // actionId只可能是use或bestowal
		// The fields are filled while the panel is still hidden, so it never appears with the
		// previous action's labels.
		setupPanelForAction(actionId);
		popupFrame.setVisibility(View.VISIBLE);
		popupFrame.setClickable(true);

		// Starts one panel height plus its top above its resting place and drops in with an
		// overshoot over 600 ms.
		Animation translateAnimation = new TranslateAnimation(0, 0, -(popupView.getHeight() + popupView.getTop()), 0);
		translateAnimation.setDuration(600);
		translateAnimation.setInterpolator(new OvershootInterpolator(1f));

		AnimationSet animationSet = new AnimationSet(false);
		RotateAnimation rotateAnim = new RotateAnimation(-2, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(500);
		rotateAnim.setStartOffset(0);
		// Factor 2 holds the -2 degree tilt for the first 60% (300 ms), then straightens to 0 by
		// the end.
		rotateAnim.setInterpolator(new BounceInterpolator(2f));
		animationSet.addAnimation(rotateAnim);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillEnabled(true);
		animationSet.setFillAfter(true);
		popupView.setAnimation(animationSet);
		// The listener is set after setAnimation and before startNow, so ShowPopupListener
		// receives the start and end events with the actionId.
		animationSet.setAnimationListener(new ShowPopupListener(this, actionId));
		animationSet.startNow();

	}
	
	/**
	 * getInterpolation is fully overridden, so the tension passed to OvershootInterpolator has no
	 * effect on the output.
	 */
	public class BounceInterpolator extends OvershootInterpolator {

		float factor = 0;
		public BounceInterpolator(float factor) {
			super(factor);
			this.factor = factor;
		}

		/**
		 * factor 为 1 时在前 40% 内线性升到 1；否则在 60% 之后才从 0 线性升到 1。
		 * 
		 * @param input
		 * @return
		 */
		@Override
		public float getInterpolation(float input) {
			// Worked values: factor 1, input 0.2 gives 0.5; other factors, input 0.8 gives 0.6,
			// and input 0.5 gives 0.
			float value = 1;
			if (factor == 1) {
				if ( input < 0.4 ) {
					value = 2.5f*input;
				}
			} else {
				if ( input > 0.6 ) {
					value = 2f*input - 1;
				} else {
					value = 0;
				}
			}
			return value;
		}
	}
	
	public class ButtonClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Use and bestowal do nothing until currentGift is loaded; an unsupported gift shows a
			// toast and opens no panel.
			switch(view.getId()) {
			case R.id.use:
				if(null != currentGift){
					if(!GoodsEntity.isUsingSurpported(currentGift)) {
						ToastUtils.showShort(IntegralReciveDetailAty.this, "当前版本不支持使用这个礼物,更新一下试试吧");
						break;
					}
					pendingActionId = R.id.use;
					showPanel(GiftType.GiftType_1, R.id.use);
				}
				break;
			case R.id.bestowal:
				if(null != currentGift){
					if(!GoodsEntity.isPresentingSurpported(currentGift)) {
						ToastUtils.showShort(IntegralReciveDetailAty.this, "当前版本不支持转赠这个礼物,更新一下试试吧");
						break;
					}
					pendingActionId = R.id.bestowal;
					showPanel(GiftType.GiftType_1, R.id.bestowal);
				}
				break;
			case R.id.framelayout:
				// The first tap on the frame while the keyboard is up only hides the keyboard; a
				// tap with no keyboard closes the panel.
				if(!hideKeyboard()){
					hidePopup();
				}
				break;
			case R.id.back:
				IntegralReciveDetailAty.this.finish();
				break;
			}
		}
		
	}
	
	protected void initData() {
		Intent intent = getIntent();
		userId = intent.getIntExtra("userid", 0);
		isMySpace = intent.getBooleanExtra("isMySpace", false);
		// The give-record store is created before the id checks, so it exists even when the
		// activity finishes at once.
		if(giftRecordStore == null) {
			giftRecordStore = new GiftRecordStore(getBaseContext(), "user_give_record");
		}
		
		// A missing user or gift id ends the activity; the return keeps the list setup and the
		// load tasks from running.
		if(userId == 0) {
			ToastUtils.showShort(IntegralReciveDetailAty.this, "用户信息有误，请重新进入");
			finish();
			return;
		}
		
		giftId = intent.getIntExtra("giftid", 0);
		if(giftId == 0) {
			ToastUtils.showShort(IntegralReciveDetailAty.this, "礼物信息有误，请重新进入");
			finish();
			return;
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Only the owner's own space offers the use and bestowal actions.
		if(isMySpace) {
			utilityView.setVisibility(View.VISIBLE);
		} else {
			utilityView.setVisibility(View.GONE);
		}
		ListLoadTask listLoadTask = new ListLoadTask(this);
		listView.setTask(listLoadTask);
		
		// The footer starts hidden; onScroll shows its loading state once the user scrolls past
		// the header.
		footerView.hideAll();
		footerView.setOnClickListener(new FooterClickListener(this));
		listView.addFooterView(footerView);
		adapter = new RecordAdapter();
	
		listView.setOnScrollListener(this);
		View v = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint2, null);
		v.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(
								R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(null);
		
		// Remembered so the bottom padding can be restored whenever a downward scroll brings the
		// bars back.
		bottomFooterHeight = ScreenUtil2.getBottomBarHeight(this);
		topHeadHeight = 0;
        
		listView.setTopHeadHeight(0);
		listView.setBottomFooterHeight(bottomFooterHeight);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		((View)listView.getParent()).setBackgroundColor(Color.WHITE);
		((View)listView.getParent()).setPadding(0, 0, 0, 0);
		
		
		
		headerView = (ImageTextView) LayoutInflater.from(this).inflate(R.layout.gift_detail_top_info, null);
		giftImage = (BaseImageView) headerView.findViewById(R.id.img_gift);
		
		totalCountText = (CloudTextView2) headerView.findViewById(R.id.tv_total_count);
		usableCountText = (CloudTextView2) headerView.findViewById(R.id.tv_usable_count);
        
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listView.setCallbacks(new ListCallbacks(this));
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		if(loadingProgress!=null){
			loadingProgress.setEnable(true);
			loadingProgress.showLoading("移动练歌房",0);
		}
		
		// Each load runs about 200 ms after this call, after the first layout pass has been
		// queued.
		postLoadGiftTask();
		postLoadRecordTask();
	}
	
	/**
	 * Cancels any pending run before posting, so several calls within 200 ms produce a single run
	 * after the last one.
	 */
	public void postLoadGiftTask() {
		if(loadGiftTask == null) {
			return;
		}
		loadGiftHandler.removeCallbacks(loadGiftTask);
		loadGiftHandler.postDelayed(loadGiftTask, 200);
	}
	
	
	public void postLoadRecordTask() {
		if(loadRecordTask == null) {
			return;
		}
		loadRecordHandler.removeCallbacks(loadRecordTask);
		loadRecordHandler.postDelayed(loadRecordTask, 200);
	}
	
	public void postRefreshCountTask() {
		if(refreshCountTask == null) {
			return;
		}
		refreshCountHandler.removeCallbacks(refreshCountTask);
		refreshCountHandler.postDelayed(refreshCountTask, 200);
	}
	
	@Override
	protected void onStackPush(int action) {
		if(null != topMenubar && topMenubar.isMenubarShown())
			topMenubar.hideMenubar();
	}

	@Override
	protected void onStackPop(int action) {
		if(null != topMenubar && topMenubar.isHidden())
			topMenubar.showMenubar();
	}

	@Override
	protected void onStackClear(int action) {
		if(null != topMenubar && topMenubar.isHiddenState())
			topMenubar.showMenubarDirectly();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page only when the footer is attached and the first visible row is past
		// the headers, and only while the footer status is 0. When these conditions fail, a footer
		// with status 2 is hidden.
		if (footerView.getParent() == listView && listView.getFirstVisiblePosition() > listView.getHeaderViewsCount()) {
			if (footerView.getStatus() == 0) {
				footerView.showLoading();
				adapter.loadRecords(null, RecordAdapter.MODE_FORWARD);
			}
		} else if (footerView.getStatus() == 2) {
			footerView.hideAll();
		}

		int first = view.getFirstVisiblePosition();
		int top;
		View c = view.getChildAt(0);
		if(c != null) {
			top = c.getTop();

			// Up means the first row advanced, or stayed with a smaller top; for example, first 3
			// at top -10 after first 3 at top -4 counts as up.
			if (first > lastFirstVisible
					|| (first == lastFirstVisible && top < lastTopOffset)) {
				// 向上移动
				downScrollCount = 0;
				upScrollCount++;

				// first != 0 keeps the bars visible while the list's first row is on screen.
				if (upScrollCount >= 3 && first != 0) {
					onStackPush(96);
					listView.setBottomFooterHeight(0);
					listView.setTopHeadHeight(0);
					upScrollCount = 0;
				}
			}

			if (first < lastFirstVisible
					|| (first == lastFirstVisible && top > lastTopOffset)) {
				// 向下移动
				upScrollCount = 0;
				downScrollCount++;
				if (downScrollCount >= 3) {
					onStackPop(96);
					listView.setBottomFooterHeight(bottomFooterHeight);
					listView.setTopHeadHeight(topHeadHeight);
					downScrollCount = 0;
				}
			}

			// Updated only when a child view exists, so an empty list never moves the reference
			// point.
			lastFirstVisible = first;
			lastTopOffset = top;
		}
		
	}

	@Override
	public void notifySelectionChanged() {
		// Recycles the bitmaps of every view in the window, and clearSelection restores them,
		// following the base class's selection calls.
		super.notifySelectionChanged();
		BitmapViewHelper.recycleViewTree(getWindow().getDecorView());
	}

	@Override
	public void clearSelection() {
		super.clearSelection();
		BitmapViewHelper.restoreViewTree(getWindow().getDecorView());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Query parameters are the viewed user and gift; GiftCountCallback receives the response.
	 */
	final void requestGiftCount() {
		String params = "userid="+userId+"&giftid="+giftId;
		new com.pelmezo.ktvdarenlib.util.ServiceRequest("KPointorgiftService.aspx", "getgiftcountbygiftid", params, new Object[0]).execute(new GiftCountCallback(this));
	}
	
	/**
	 * Reads today's day-of-year first, then reuses the same Calendar for the record time, so the
	 * order of the two reads matters.
	 */
	boolean isSameDay(GiftRecordStore.Record record) {
		long then = record.time;
		Calendar now = Calendar.getInstance();
		int curDay = now.get(Calendar.DAY_OF_YEAR);
		now.setTimeInMillis(then);
		int thenDay = now.get(Calendar.DAY_OF_YEAR);
		return curDay == thenDay;
	}
	
	final void requestGiftUsage() {
		// Built from the logged-in account's uid rather than from the viewed userId.
		String params = ParamBuilder.buildUsageParams(com.pelmezo.ktvdarenlib.accounts.AccountManager.getInstance().getCurrentUid(this), giftId);
		new GiftUsageTask(this, params).start(getClass().getName());
	}
	
	/**
	 * Each function description has "{0}" replaced by its value and is followed by a space; for
	 * example "x {0} y" with value 5 becomes "x 5 y ". The title comes from function 0.
	 */
	final void updateGiftText() {
		if(currentGift != null) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < currentGift.getGiftFunctionList().size(); i++) {
				sb.append(currentGift.getOneObjFunction(i).functionDesc.replaceAll("\\{0\\}", ""+ currentGift.getOneObjFunction(i).functionValue));
				sb.append(" ");
			
			}
			panelDescText.setText(sb);
			panelTitleText.setText(currentGift.getOneObjFunction(0).objFunction);
		} else {
			
			panelTitleText.setText("歌曲");
		}

	}
	/**
	 * 设置popup礼物面板，注意，此时已经设定了currentGift的值。
	 * @param actionId
	 */
	private void setupPanelForAction(int actionId) {
		panelCancelButton.setEnabled(true);
		switch(actionId) {
		case R.id.use:
			updateGiftText();
			selectedMode = 0;
			panelArr02Text.setVisibility(View.VISIBLE);
			panelArr10Text.setText("数量");
			// Worked case: a limit of 10 with 3 uses recorded today gives 7, and 5 usable caps it
			// at 5, so the hint reads 5. A negative result is shown as 0.
			if(giftInfo !=null) {

				useCount = currentGift.getUseLimit();
				
				if(useRecordStore == null) {
					useRecordStore = new GiftRecordStore(this, "user_use_record");
				}
				bestowalRecord = useRecordStore.findRecord(userId, giftId);
				if(bestowalRecord == null) {
					bestowalRecord = useRecordStore.createRecord(userId, giftId, 0L, 0);
				} else {
					// A record from an earlier day has its count reset to 0 in memory and takes
					// nothing off the limit.
					if(isSameDay(bestowalRecord)) {
						useCount = useCount -bestowalRecord.count;
					} else {
						bestowalRecord.count = 0;
					}
				}
				if(giftInfo != null) {
					
					useCount = Math.min(useCount, giftInfo.getUsableCount());
				}
				if(useCount < 0) {
					useCount = 0;
				}
				inputEdit.setHint("今天还可以使用" + useCount + "份");
			} else {
				inputEdit.setHint("(当前个数未知...)");
			}
			// Digits only for the amount. The watcher is added on every use open, and hidePopup
			// and the bestowal branch remove it again.
			inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			panelArr11Text.setText("");
			inputEdit.setVisibility(View.VISIBLE);
			inputEdit.setText("");
			
			inputEdit.setFocusableInTouchMode(true);

			if(inputWatcher == null) {
				inputWatcher = new InputWatcher(this);
			}
			inputEdit.addTextChangedListener(inputWatcher);
			
			panelArr11Text.setFocusable(true);

			panelTargetText.setText("");
			panelTargetText.setHint("点击选择歌曲");
			panelTargetText.setFocusable(false);
			
			panelLabelText.setText("魔力");
			inputEdit.setFocusable(true);
			panelDescText.setFocusable(false);
			panelDescText.setHint("");
			panelCancelButton.setText("取消");
			panelConfirmButton.setText("使用");

			panelExtraLayout.setVisibility(View.GONE);
			break;
		case R.id.bestowal:
			
			// Each bestowal open starts from one gift; the text input is restored because the use
			// branch may have left it numeric.
			giftCount = 1;


			inputEdit.removeTextChangedListener(inputWatcher);
			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			
			bestowalCount = bestowalLimit;
			if(currentGift != null){
				// The story and the first remaining-count text are set only when the gift is
				// loaded.
				if(bestowalCount < 1) bestowalCount = 0;
				inputEdit.setText("今天还可赠送" + bestowalCount + "份");
				panelDescText.setText(currentGift.getStory());
			}
			
			inputEdit.setVisibility(View.VISIBLE);
			panelArr02Text.setVisibility(View.GONE);
			
			panelDescText.setFocusableInTouchMode(true);

			
			panelArr10Text.setText("数量");
			
			panelArr11Text.setHint("");
			
			if(bestowalCount < 0) { 
				bestowalCount = 0;
			}
			inputEdit.setText("今天还可赠送" + bestowalCount + "份");
			// Shows min(bestowalCount, 1): a limit of 0 shows 0, and a limit of 4 shows 1.
			panelArr11Text.setText("" + Math.min(bestowalCount, giftCount));
			panelArr11Text.setFocusable(false);
			panelTitleText.setText("好友");
			panelTargetText.setText("");
			panelTargetText.setHint("点击选择好友");
			
			panelLabelText.setText("暖语");
			panelDescText.setHint("");
			panelDescText.setFocusable(true);
			panelCancelButton.setText("取消");
			inputEdit.setFocusable(false);
			panelConfirmButton.setText("转赠");
			panelExtraLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	void showKeyboardDelayed(int delay_ms, final EditText editText) {
		// Nothing is posted while the input manager is unset, which is the case before initData
		// reaches that step.
		if(inputMethodManager != null) {
			uiHandler.postDelayed(new KeyboardShowRunnable(this, editText), delay_ms);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the friend picker: OK with data stores the encrypted id and shows the
		// nickname, result 2 is silent, and any other result shows a toast.
		if(requestCode == 0){
			switch (resultCode) {
			case RESULT_OK:
				if(data!=null){
					String userNick = data.getStringExtra("nickname");
					friendUserIdCrypted = data.getStringExtra("useridcrypted");
					panelTargetText.setText(userNick);
				}
				break;
			case 2:
				break;
			default:
				ToastUtils.showShort(getBaseContext(), "没有选择好友");
				break;
			}
		}

		// Request 1 is the song picker, which only counts when the result code is 1; the id
		// defaults to 0 when the extra is absent.
		switch(requestCode){

		case 1:
			if (resultCode ==	1)					 {
				musicId = String.valueOf(data.getIntExtra("musicid", 0));
				musicName = String.valueOf(data.getStringExtra("musicusername"));
				panelTargetText.setText(musicName);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	/*
	 * 提交转赠：转赠好友、数量和暖语
	 */
	final void submitBestowal() {
		
		// Refuses to send without a chosen friend or with a zero count; the dialog is shown before
		// GiveTask starts.
		if(friendUserIdCrypted == null) {
			ToastUtils.showShort(this, "请选择好友转赠");
			return;
		} 
		
		if(giftCount == 0) {
			ToastUtils.showShort(this, "转赠的数量不可为空");
			return;
		}
		if(loadingDialog == null) {
			loadingDialog = com.pelmezo.ktvdaren.popup.LoadingDialog.create(this);
		}
		loadingDialog.setMessage("正在转赠，请稍后");
		loadingDialog.show();
		
		String tmpStr = panelDescText.getText().toString().trim();
		// A blank message falls back to the description field's hint, which setupPanelForAction
		// sets to "".
		final String message = TextUtils.isEmpty(tmpStr) ? panelDescText.getHint().toString() : tmpStr;

		final String params = ParamBuilder.buildGiveParams(userId, currentGift.getId(), friendUserIdCrypted, giftCount, 1, message);
		new GiveTask(this, params).start(getClass().getName());
	}
	
	/**
	 * Needs giftInfo to be loaded. Subtracts the count and clamps at 0, so 3 usable minus 5 leaves
	 * 0 and the header shows "0个可用".
	 */
	final void consumeUseCount(int count) {
		
		int usableCount = giftInfo.getUsableCount() - count;
		if(usableCount < 0) {
			usableCount = 0;
		}
		giftInfo.setUsableCount(usableCount);
		usableCountText.setText(giftInfo.getUsableCount()+"个可用");
	}
	
	void setGiftImage(com.pelmezo.ktvdarenlib.image.ImageSource icon) {
		giftImage.loadImageWithResource(icon, 0);
	}
	

	
	/**
	 * Holds the record rows and fetches them 30 at a time; MODE_RESET asks for page 1 and
	 * MODE_FORWARD asks for the page after the rows already held.
	 */
	public class RecordAdapter extends BaseAdapter {
		private static final int MODE_RESET = 0;
		private static final int MODE_FORWARD = 1; // 用于包含下一页的联网状态中
		private static final int PAGE_SIZE = 30;
		
		private List<IntegralReciveDetailInfoEntity> records;		
		public boolean hasMore;
		private ApiRequest2<?> currentTask;
		
		private int pageIndex = 0;
		public RecordAdapter() {			
        	// The field is still null when the constructor runs, so each adapter starts with a new
        	// empty list.
        	if(records == null)
        		records = new ArrayList<IntegralReciveDetailInfoEntity>();
        	else
        		records.clear();
		}


		public int getPageIndex() {
			return pageIndex;
		}
		
		public void setPageIndex(int pageIndex) {
			this.pageIndex = pageIndex;
		}

		IntegralReciveDetailAty owner() {
			return IntegralReciveDetailAty.this;
		}

		
		/**
		 * Appends in order and refreshes the list only when infos is non-null; either way it
		 * returns the new total.
		 */
		public int addRecords(List<IntegralReciveDetailInfoEntity> infos) {
			if(records == null)
				records = new ArrayList<IntegralReciveDetailInfoEntity>();
			if(infos != null){
				for (int i=0;i<infos.size(); i++) {
					records.add(infos.get(i));
				}
				notifyDataSetChanged();
				return records.size();
			}
			return records.size();
		}
		/**
		 * Does not call notifyDataSetChanged, so the caller is left to refresh the list.
		 */
		public void clearRecords() {
			if(records != null)
				records.clear();
			else
				records = new ArrayList<IntegralReciveDetailInfoEntity>();
		}
		public int recordCount() {
			if(records == null)
				return 0;
			return records.size();
		}
		
		
		@Override
		public int getCount() {
			if(records == null)
				records = new ArrayList<IntegralReciveDetailInfoEntity>();
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			if(records == null)
				records = new ArrayList<IntegralReciveDetailInfoEntity>();
			// Out-of-range positions return null, and getView then returns the view unbound.
			if(position >= 0 && position < records.size()){
				return records.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		final void loadRecords(Runnable task, int mode) {
			int pi = 1;
			// Cancels any request in flight, so only the latest load can deliver rows.
			if (currentTask != null) {
				currentTask.cancel();
			}
			switch (mode) {
			case MODE_RESET:
				break;
			case MODE_FORWARD:
				// Pages are counted from the rows held: 0 rows gives page 1, 30 gives 2, and 45
				// gives (45+29)/30+1 = 3.
				pi = (adapter.recordCount() + PAGE_SIZE - 1) / PAGE_SIZE + 1;
				break;
			default:
				return;
			}
			RequestSpec params = ApiRequests.getRecDetail(userId, giftId, pi, PAGE_SIZE);
			// The mode and the optional runnable go to RecordLoadTask with the request; any other
			// mode returns before a request is made.
			currentTask = new RecordLoadTask(this, params, mode, task);
			currentTask.dispatch(this.getClass().getName());
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IntegralReciveDetailItemView retView;
	    	// Listeners are attached only to newly inflated rows. They read the entity from the
	    	// row at click time, so a recycled row reports its current record.
	    	if(convertView != null && convertView instanceof IntegralReciveDetailItemView) {
	    		retView = (IntegralReciveDetailItemView) convertView;
			} else {
				retView = (IntegralReciveDetailItemView) LayoutInflater.from(IntegralReciveDetailAty.this).inflate(R.layout.integralrecivedetail_listview_item, null);
				RecordAdapter.RecordClickListener clickListener = new RecordAdapter.RecordClickListener(retView);
				// 点击头像转到好友空间
				retView.getImage().setOnClickListener(clickListener);
				retView.setOnClickListener(clickListener);
			}

			IntegralReciveDetailInfoEntity entity = (IntegralReciveDetailInfoEntity) getItem(position);
	        if(entity != null){
	        	
	        	retView.setData(entity, isMySpace);
	        }
			return retView;
		}

		
		public class RecordClickListener implements android.view.View.OnClickListener {
	    	IntegralReciveDetailItemView itemView;
	    	private long lastClickTime = 0;
			public RecordClickListener(IntegralReciveDetailItemView itemView){
	    		this.itemView = itemView;
	    	}
			@Override
			public void onClick(View v) {
				long time = SystemClock.uptimeMillis();
				// Clicks within 500 ms of the previous click on the same row are ignored.
				if(time -lastClickTime < 500){
					return;
				}
				lastClickTime = time;
				hasMore = false;
		    	IntegralReciveDetailInfoEntity entity = itemView.getIntegralReciveDetailInfoEntity();
		    	if(null != entity) {
					switch(v.getId()) {
					// Tapping the avatar opens the giver's space with WoStatus 2; a tap on the row
					// itself reaches the default case and does nothing.
					case R.id.image:
					{
						Bundle bundle = new Bundle();
						int WoStatus= 2; // 好友
						int friendId = entity.getGiveuserid();
						bundle.putInt("WoStatus",WoStatus);
						bundle.putInt("UserId",friendId);
						bundle.putString("UserName",entity.getUserNick());
						Intent intent =	new Intent(IntegralReciveDetailAty.this, KongjianActivity.class);
						intent.putExtras(bundle);
						IntegralReciveDetailAty.this.startActivity(intent);
					}
							break;
						default:
				    		break;
						
					}
				}
			}
		
		}
	}

}
