/*
 * Builds the app's left sidebar panel: a pull-to-refresh list of menu entries, a QR-code button
 * with a looping scan animation, and setting and box buttons, each of which starts another
 * activity. init inflates the layout, sets a background bitmap scaled to the device's heap limit,
 * and wires the views; onStateChanged later re-applies or drops that background, and onShow/onHide
 * start and stop the scan animation. Menu entries are static MenuItem records whose action code
 * selects the target in onItemClick, where some targets check the account state first and offer
 * login instead. updateButtonVisibility refills the list and shows or hides the two box buttons
 * from the service bridge and the saved app state.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.command.ServiceBridge;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.bbs.BBSSectionActivity;
import com.pelmezo.ktvdaren.activities.family.FamiliesAty;
import com.pelmezo.ktvdaren.box.ThunderBoxLKActivityGroup;
import com.pelmezo.ktvdaren.box.ThunderBoxLKWelcomeActivity;
import com.pelmezo.ktvdaren.box.ThunderBoxRoomAty;
import com.pelmezo.ktvdaren.global.KtvDarenApplication;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.SidebarPanel;
import com.pelmezo.ktvdaren.util.LoginHelper;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.AccountManager.AccountState;
import com.pelmezo.ktvdarenlib.model.ListState;
import com.pelmezo.ktvdarenlib.model.ClientConfig;
import com.pelmezo.ktvdarenlib.model.SessionState;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LeftSidebarView extends SidebarPanel implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Action codes stored in each MenuItem and matched by value in onItemClick; they are not list
	 * positions, which come from the order in buildMenuItems.
	 */
	static final int ACTION_EVENTS = 0;
	static final int ACTION_CARAOK = 1;
	static final int ACTION_KTVPACKET = 2;
	static final int ACTION_BBS = 3;
	static final int ACTION_FAMILY = 4;
	static final int ACTION_FEEDBACK = 8;
	static final int ACTION_CHARGING = 6;
	static final int ACTION_FREE_KCOIN = 7;
	static final int ACTION_DEBUG = 9;
	
	/**
	 * Static, so every sidebar instance shares these same item objects; buildMenuItems decides
	 * which of them appear and in what order.
	 */
	private static final MenuItem eventsItem = new MenuItem(
			R.drawable.leftmenubar_icon_events,
			R.string.leftsidebar_menu_huodong, ACTION_EVENTS);
	private static final MenuItem chorusItem = new MenuItem(
			R.drawable.leftmenubar_icon_chorus,
			R.string.leftsidebar_menu_chorus, ACTION_CARAOK);
	private static final MenuItem ktvItem = new MenuItem(
			R.drawable.leftmenubar_icon_ktv,
			R.string.leftsidebar_menu_ktv, ACTION_KTVPACKET);
	private static final MenuItem bbsItem = new MenuItem(
			R.drawable.leftmenubar_icon_bbs,
			R.string.leftsidebar_menu_bbs, ACTION_BBS);
	private static final MenuItem familyItem = new MenuItem(
			R.drawable.leftmenubar_icon_family,
			R.string.leftsidebar_menu_family, ACTION_FAMILY);
	private static final MenuItem feedbackItem = new MenuItem(
			R.drawable.leftmenubar_icon_feedback,
			R.string.leftsidebar_menu_feedback, ACTION_FEEDBACK);
	private static final MenuItem chargingItem = new MenuItem(
			R.drawable.leftmenubar_icon_charging,
			R.string.leftsidebar_menu_charging, ACTION_CHARGING);
	private static final MenuItem freeCoinItem = new MenuItem(
			R.drawable.leftmenubar_icon_free_coin,
			R.string.leftsidebar_menu_freecoin, ACTION_FREE_KCOIN);
	private static final MenuItem debugItem = new MenuItem(
			R.drawable.leftmenubar_icon_feedback,
			R.string.leftsidebar_menu_debug, ACTION_DEBUG);

	private PullToRefreshListView listView;
	private MenuAdapter adapter;
	
	private LinearLayout qrcodeButton;
	private ImageView qrcodeIcon;
	private LinearLayout scanningLayout;
	private ImageView scanningLine;
	private View settingButton;
	private View boxButton;
	private View boxLkButton;
	private AnimationDrawable scanAnimation = null;
	private Animation scanLineAnimation = null;

	public LeftSidebarView(Context context, Bundle prefsConfig) {
		super(context, prefsConfig);
	}

	/**
	 * Holds the downsized background so a later state change can reuse it without decoding again;
	 * being weak, the bitmap may be collected, and applyBackground then decodes it afresh.
	 */
	private WeakReference<Bitmap> cachedBitmap;

	@Override
	public void init(Context context, Bundle prefsConfig) {
		// inflateContent has to run first, because initViews finds every view through
		// getContentView().
		View view = inflateContent(R.layout.leftmenubar);
		applyBackground(context, view);
		initViews(context, getContentView());
	}
	
	@Override
	public void onStateChanged(int newState) {
		View view = getContentView();

		// State 0 restores the background; states 4 and 8 clear it so the view no longer holds the
		// bitmap; any other state leaves the background unchanged.
		switch (newState) {
		case 0:
			if (view != null)
				applyBackground(getContext(), view);
			break;
		case 4:
		case 8:
			if (view != null)
				view.setBackgroundDrawable(null);
			break;
		default:
			break;
		}
	}
	
	private void applyBackground(Context context, View view) {
		// Fast path: reuse the cached downsized bitmap if it is still alive, skipping the size
		// checks and the decode.
		if (cachedBitmap != null) {
			Bitmap bmp = cachedBitmap.get();
			if (bmp != null) {
				BitmapDrawable bg = new BitmapDrawable(
						context.getResources(), bmp);
				view.setBackgroundDrawable(bg);
				return;
			}
		}
		ActivityManager mgr = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Memory class is the per-app heap limit in megabytes; it caps the decoded width below.
		int limitMB = mgr.getMemoryClass();
		// Use a downsized version due to memory constraint
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image dimensions into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), R.drawable.left_sidebar_bg, options);
		int baseWidth = options.outWidth;
		// Scales the image width from a 320 dpi baseline to the screen density; e.g. a 720 px wide
		// image on a 240 dpi screen gives 720 * 240 / 320 = 540.
		int expectedWidth = (baseWidth 
				* context.getResources().getDisplayMetrics().densityDpi / 320);
		int targetWidth;
		// Caps the width on small heaps: with 540 expected, a 32 MB limit gives 180, a 48 MB limit
		// gives 360, and larger heaps keep 540.
		if (limitMB <= 32)
			targetWidth = Math.min(expectedWidth, 180);
		else if (limitMB <= 48)
			targetWidth = Math.min(expectedWidth, 360);
		else
			targetWidth = expectedWidth;

		// When no cap applied, the resource is loaded normally by the view and nothing is cached.
		if (targetWidth == expectedWidth) {
			view.setBackgroundResource(R.drawable.left_sidebar_bg);
		} else {
			// Use a downsized version
			options.inJustDecodeBounds = false;
			// Integer division gives the sample factor; e.g. 720 / 180 = 4 decodes at about a
			// quarter of each dimension.
			options.inSampleSize = (baseWidth / targetWidth);
			Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.left_sidebar_bg, options);
			// Only the downsized bitmap is cached, so the fast path above serves just the capped
			// case.
			this.cachedBitmap = new WeakReference<Bitmap>(bitmap);
			BitmapDrawable bg = new BitmapDrawable(
					context.getResources(), bitmap);
			view.setBackgroundDrawable(bg);
		}
	}

	@Override
	public int getItemType() {
		// Always 0 for this panel.
		return 0;
	}

	@Override
	protected void onShow() {
		Log.d("LeftSidebarViewLOG","左边侧栏选中");
		startScanAnimation();
	}

	@Override
	protected void onHide() {
		Log.d("LeftSidebarViewLOG","左边侧栏失去选择");
		stopScanAnimation();
	}

	@Override
	public void bind(ClientConfig config) {
	}

	private void initViews(Context context, View rootView) {
		Log.d("Leftsidebarmenu","init");
		listView = (PullToRefreshListView) rootView
				.findViewById(R.id.leftmenubar_listview);
		listView.setVerticalFadingEdgeEnabled(true);
		// A 10 dp top header converted to pixels; e.g. at density 2.0 this is 20 px.
		listView.setTopHeadHeight((int)(10 * context.getResources().getDisplayMetrics().density));
		// Keeps an existing adapter, so a repeated initViews reuses the same item list.
		if (adapter == null)
			adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		qrcodeButton = (LinearLayout) rootView.findViewById(R.id.leftmenubar_bttn_qrcode);
		qrcodeButton.setOnClickListener(this);
		qrcodeIcon = (ImageView) rootView.findViewById(R.id.leftmenubar_qrcode_img_icon);
		scanningLayout = (LinearLayout) rootView.findViewById(R.id.leftmenubar_qrcode_scanning_layout);
		scanningLine = (ImageView) rootView.findViewById(R.id.leftmenubar_qrcode_scanning_line);
		scanAnimation = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.sidebar_qrcode_scanning);
		settingButton = rootView.findViewById(R.id.leftmenubar_bttn_setting);
		boxButton = rootView.findViewById(R.id.leftmenubar_bttn_box);
		boxLkButton = rootView.findViewById(R.id.leftmenubar_bttn_box_lk);
		settingButton.setOnClickListener(this);
		boxButton.setOnClickListener(this);
		boxLkButton.setOnClickListener(this);

		// Runs last because it uses the adapter and both box buttons, which are only set above.
		updateButtonVisibility();
	}
	
	private void startScanAnimation() {
			if (scanLineAnimation == null) {
				// Heights are read only when the animation is first built, so the views must
				// already be measured; the travel distance is then fixed, e.g. a 120 px icon and a
				// 20 px scan layout give 100 px.
				int qrcodeImgHeight = qrcodeIcon.getMeasuredHeight();
				int scanLayoutHeight = scanningLayout.getMeasuredHeight();
				scanLineAnimation = new ScanLineAnimation(0, 0, 0,
						qrcodeImgHeight - scanLayoutHeight);
				scanLineAnimation.setInterpolator(new LinearInterpolator());
				scanLineAnimation.setRepeatCount(TranslateAnimation.INFINITE);
				scanLineAnimation.setStartOffset(0);
				// Combined with ScanLineAnimation, each 5000 ms cycle moves down and back up once,
				// repeating forever.
				scanLineAnimation.setDuration(5000);
			} else {
				// Later shows rewind the existing animation instead of building a new one.
				scanLineAnimation.reset();
			}
			scanningLayout.startAnimation(scanLineAnimation);

			// A fresh frame animation is fetched on each show; stopping before start makes it
			// restart from its first frame.
			scanAnimation = (AnimationDrawable) getContext().getResources()
					.getDrawable(R.drawable.sidebar_qrcode_scanning);
			if (scanAnimation != null) {
				if (scanAnimation.isRunning()) {
					scanAnimation.stop();
				}
				scanningLine.setImageDrawable(scanAnimation);
				scanAnimation.start();
			}
		}
		
	private void stopScanAnimation() {
		// Clears the translate on the layout and any view animation on the line, then stops the
		// frame animation.
		scanningLayout.clearAnimation();
		scanningLine.clearAnimation();
		if (scanAnimation != null) {
			scanAnimation.stop();
		}
	}

	// Moves down during the first half and back up during the second half
	private class ScanLineAnimation extends TranslateAnimation {

		public ScanLineAnimation(float fromXDelta, float toXDelta,
				float fromYDelta, float toYDelta) {
			super(fromXDelta, toXDelta, fromYDelta, toYDelta);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Folds time so the full path is covered twice: 0.25 maps to 0.5 (halfway down), 0.5
			// to 1 (bottom), 0.75 back to 0.5.
			super.applyTransformation((interpolatedTime<0.5f)?(interpolatedTime*2f):((1-interpolatedTime)*2f), t);
		}
		
		
		
	}
	
	/**
	 * Refills the menu and recomputes box button visibility; the adapter is null before initViews,
	 * but both box buttons are used directly, so initViews must have run.
	 */
	public void updateButtonVisibility() {
		if (adapter != null) {
			adapter.setItems(buildMenuItems());
			adapter.notifyDataSetChanged();
		}
		boolean canStart = false;
		ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
		if (bridge != null) {
			int state = bridge.getState();			
			// The box button shows only when the bridge state is 4 and the server type is
			// HTTP_SERVER, the same test onClick repeats before opening the room.
			canStart = (state == 4)
					&& (bridge.getServerType() == ServiceBridge.ServerType.HTTP_SERVER);
		}
		// The LK box button depends only on the saved stream config being present and enabled, not
		// on the bridge.
		SessionState appState = new SharedPrefsConfig(getContext()).loadAppState();
		boolean isLkBoxVisible = false;
		if (appState != null) {
			ListState streamConfig = appState.getStreamConfig();
			if (streamConfig != null && streamConfig.isEnabled()) {
				isLkBoxVisible = true;
			}
		}

		if (canStart) {
			boxButton.setVisibility(View.VISIBLE);
		} else {
			boxButton.setVisibility(View.GONE);
		}
		
		if (isLkBoxVisible) {
			this.boxLkButton.setVisibility(View.VISIBLE);
		} else {
			this.boxLkButton.setVisibility(View.GONE);
		}

	}

	private List<MenuItem> buildMenuItems() {
		// Fixed top-to-bottom order: events, chorus, KTV, BBS, family, charging, free coin,
		// feedback.
		List<MenuItem> items = new ArrayList<MenuItem>();
		items.add(eventsItem);
		items.add(chorusItem);
		items.add(ktvItem);
		items.add(bbsItem);
		items.add(familyItem);
		items.add(chargingItem);
		items.add(freeCoinItem);
		items.add(feedbackItem);
		return items;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions count header views such as the pull-to-refresh header; e.g. with one
		// header, position 1 maps to item 0 (events). A header or out-of-range tap gives null and
		// does nothing.
		MenuItem item = adapter.getItemAt(position - listView.getHeaderViewsCount());
		if (item == null)
			return;
		Intent i;
		switch (item.action) {
		case ACTION_FAMILY:
			i = new Intent();
			// Most targets set this flag before starting; charging, free coin and feedback do not.
			GuangchangCustomActivityGroup.syncRenqiFlag(true);
			i.setClass(getContext(), FamiliesAty.class);
			getContext().startActivity(i);
			break;
		case ACTION_EVENTS:
			i = new Intent(getContext(), EventsActivity.class);
			GuangchangCustomActivityGroup.syncRenqiFlag(true);
			getContext().startActivity(i);
			break;
		case ACTION_CHARGING:
			// Charging and free coin need a logged-in account: a guest gets a login dialog, an
			// expired session goes to login, and only NORMAL opens the screen.
			switch (AccountManager.getInstance().getState()) {
			case GUEST:
				LoginHelper.createLoginDialog(getContext());
				break;
			case EXPIRED:
				LoginHelper.gotoLogin(getContext());
				break;
			case NORMAL:
				i = new Intent(getContext(), KCoinChargeAty.class);
				getContext().startActivity(i);
				break;
			}
			break;
		case ACTION_FREE_KCOIN:
			switch (AccountManager.getInstance().getState()) {
			case GUEST:
				LoginHelper.createLoginDialog(getContext());
				break;
			case EXPIRED:
				LoginHelper.gotoLogin(getContext());
				break;
			case NORMAL:
				i = new Intent(getContext(), FreeKCoinActivity.class);
				getContext().startActivity(i);
				break;
			}
			break;
		case ACTION_KTVPACKET:
			i = new Intent(getContext(), KtvshopsActivity.class);
			GuangchangCustomActivityGroup.syncRenqiFlag(true);
			getContext().startActivity(i);
			break;
		case ACTION_CARAOK:
			i = new Intent(getContext(), ChorusActivityGroup.class);
			GuangchangCustomActivityGroup.syncRenqiFlag(true);
			getContext().startActivity(i);
			break;
		case ACTION_BBS:
			i = new Intent(getContext(), BBSSectionActivity.class);
			GuangchangCustomActivityGroup.syncRenqiFlag(true);
			getContext().startActivity(i);
			break;
		case ACTION_FEEDBACK:
			i = new Intent(getContext(), TDConversationActivity.class);
			getContext().startActivity(i);
			break;
		}
	}

	/**
	 * Holder pairing an icon resource and a title resource with the action code that onItemClick
	 * switches on.
	 */
	static class MenuItem {
		int iconRes;
		int titleRes;
		int action;

		public MenuItem(int iconRes, int titleRes, int action) {
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.action = action;
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private ArrayList<MenuItem> items;

		public MenuAdapter() {
		}

		/**
		 * Copies the given items into its own list, reusing the same list object after the first
		 * call, so later changes to the caller's list have no effect.
		 */
		public void setItems(List<MenuItem> items) {
			if (this.items == null) {
				this.items = new ArrayList<MenuItem>();
			} else {
				this.items.clear();
			}
			this.items.addAll(items);
		}

		@Override
		public int getCount() {
			// Zero rows until setItems has been called.
			return items == null ? 0 : items.size();
		}

		public MenuItem getItemAt(int position) {
			// Returns null rather than throwing for a missing list or an out-of-range position,
			// which onItemClick and getView rely on.
			return items == null || position < 0 || position >= items.size() ? null
					: items.get(position);
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position >= 0 && position < items.size() ? position : -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout layout;
			// Reuses a recycled row when one is given; every row comes from the same layout.
			if (convertView == null) {
				layout = (LinearLayout) LayoutInflater.from(getContext())
						.inflate(R.layout.leftmenubar_item, parent, false);
			} else {
				layout = (LinearLayout) convertView;
			}
			MenuItem item = getItemAt(position);
			if (item != null) {
				((ImageView) layout.findViewById(R.id.leftmenubar_item_img_icon))
						.setImageResource(item.iconRes);
				((TextView) layout.findViewById(R.id.leftmenubar_item_txt_title))
						.setText(item.titleRes);
			}
			return layout;
		}
	};

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.leftmenubar_bttn_setting:
			i = new Intent(getContext(),
					SettingActivity.class);
			GuangchangCustomActivityGroup.syncRenqiFlag(true);
			getContext().startActivity(i);
			break;
		
		case R.id.leftmenubar_bttn_qrcode:
			// QR scanning follows the same account rules as charging: only a NORMAL account opens
			// the scanner.
			AccountState state = AccountManager.getInstance().getState();
			if(state == AccountState.GUEST) {
				LoginHelper.createLoginDialog(getContext());
			} else if (state == AccountState.EXPIRED) {
				LoginHelper.gotoLogin(getContext());
			} else {
				i = new Intent(getContext(), QRCodeScanAty.class);
				i.putExtra("ViewIndex", 0);
				GuangchangCustomActivityGroup.syncRenqiFlag(true);
				getContext().startActivity(i);
				}
			break;
		case R.id.leftmenubar_bttn_box:
			ServiceBridge bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
			// Re-checks the bridge at click time, since its state may have changed after the
			// button was shown.
			if (bridge.getState() == 4
					&& bridge.getServerType() == ServiceBridge.ServerType.HTTP_SERVER) {
				i = new Intent(getContext(), ThunderBoxRoomAty.class);
				GuangchangCustomActivityGroup.syncRenqiFlag(true);
				getContext().startActivity(i);
			}
			break;
		case R.id.leftmenubar_bttn_box_lk:
			bridge = ServiceBridge.getInstance(KtvDarenApplication.application);
			// Opens the LK group only when the bridge state is 4 with an STB_STANDALONE server; in
			// any other state it opens the welcome screen.
			if (bridge.getState() == 4
					&& bridge.getServerType() == ServiceBridge.ServerType.STB_STANDALONE) {
				i = new Intent(getContext(), ThunderBoxLKActivityGroup.class);
				GuangchangCustomActivityGroup.syncRenqiFlag(true);
				getContext().startActivity(i);
			} else {
				i = new Intent(getContext(), ThunderBoxLKWelcomeActivity.class);
				GuangchangCustomActivityGroup.syncRenqiFlag(true);
				getContext().startActivity(i);
			}
			break;
		}

	}
}
