/*
 * Runs the settings screen as a list with one row that holds every setting entry, and routes each
 * entry's clicks to one shared handler. onCreate sets the layout, creates the adapter, starts the
 * download service and registers a receiver for three broadcasts: account change, system config
 * change and location update. The adapter's getView looks up every entry view and stores it in an
 * activity field. The receiver and updateAccountState later change those fields, so the fields are
 * null until the row is first drawn. Each click stores its view id in pendingClickId so that a
 * DelayedNavigation handed to runWhenLoggedIn can act on it later.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.location.LocationProcessor;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.net.LocationHolder;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.services.DownloadServer;
import com.pelmezo.ktvdaren.util.NetConfigHelper;
import com.pelmezo.ktvdaren.util.ScreenUtil2;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.database.LocationListHelper;
import com.pelmezo.ktvdarenlib.model.LocationInfo;
import com.pelmezo.ktvdarenlib.util.CheckVersionHelper;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.SharedPrefsConfig;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends BaseAty {
    
    /**
     * Tag for the Logger2 debug line written in onActivityResult.
     */
    static final String LOG_TAG = SettingActivity.class.getSimpleName();
    /**
     * Popup for the update check or cache clearing. Starting either one force-dismisses the
     * previous popup and replaces it, and onDestroy dismisses whatever is left.
     */
    CommonPopupWindow loadingDialog;
    private SettingReceiver settingReceiver;   //广播接收
    private PullToRefreshListView settingListView;
    private SettingListAdapter settingAdapter;
    /**
     * Every click in onClick writes this field. DelayedNavigation acts on it only for the push
     * message and account security ids, then resets it to 0.
     */
    private int pendingClickId;        //记录被点击的条目ID，供延迟跳转使用
    private ImageView accountSecurityIcon;
    private View backButton;
    String versionName;
    ProgressDialog progressDialog;
    
    /**------------------------设置条目----------------------------**/
    private TextView userIdText = null; // 用户ID
    /**
     * Fallback text for the user id entry when no current user exists. It stays empty if nobody
     * was logged in at creation and no account change broadcast has arrived.
     */
    private String username = "";
    /**
     * The entry fields from here to locationCityText are assigned only in
     * SettingListAdapter.getView.
     */
    private LinearLayout accountManagementLayout;
    private LinearLayout accountSecurityLayout;
    private LinearLayout locationSettingLayout;
    private LinearLayout recordAccompanyLayout;
    private LinearLayout pushMessageLayout;
    private LinearLayout aboutLayout;
    private LinearLayout checkUpdateLayout;
    private LinearLayout clearCacheLayout;
    private LinearLayout serviceProtocolLayout;
    private LinearLayout copyrightLayout;
    private LinearLayout exitAppLayout;
    private LinearLayout usingHelpLayout;
    private LinearLayout softwareRecommendLayout;
    private View pushSettingLine;
    private View recordSettingLine;
    private View accountsLine;
    private TextView locationCityText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.setting_activity);
	initViews();
	// The update check offers a new version through this service's binder (LocationHolder.instance).
	startService(new Intent(this, DownloadServer.class));
	
	// Registers three actions, each handled by its own branch in SettingReceiver.onReceive.
	IntentFilter filter = new IntentFilter(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
	filter.addAction("UPDATE_SYATEMSETINFO");
	filter.addAction("SETTING_UPDATE_LOCATIONINFO");
	settingReceiver = new SettingReceiver();
	// Registered here and unregistered in onDestroy, so each created activity holds exactly one
	// registration.
	registerReceiver(settingReceiver, filter);
    }
    
    /*
     * 根据当前帐号更新帐号安全管理条目的显示和图标
     */
    private void updateAccountState() {
	// Must run after getView has assigned accountsLine, accountSecurityLayout and
	// accountSecurityIcon, because it uses all three without null checks. With no user the section
	// is hidden. Otherwise the icon is edit_cross when OAuth is bound and unset_secret when it is
	// not.
	UserInfoEntity curUser = AccountManager.getInstance().getCurrentUser(this);
	if (curUser == null) {
	    setAccountSectionVisible(false);
	} else {
	    setAccountSectionVisible(true);
	    if (curUser.hasOAuthBound()) {
		accountSecurityIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_cross));
	    } else {
		accountSecurityIcon.setImageDrawable(getResources().getDrawable(R.drawable.unset_secret));
	    }
	}
    }
    
    /**
     * Switches the divider and the security entry together, so one is never shown without the
     * other.
     */
    private void setAccountSectionVisible(boolean visible) {
	if (visible) {
	    accountsLine.setVisibility(View.VISIBLE);
	    accountSecurityLayout.setVisibility(View.VISIBLE);
	} else {
	    accountsLine.setVisibility(View.GONE);
	    accountSecurityLayout.setVisibility(View.GONE);
	}
    }
    
    private String getCurrentCityName() {
	// Each call reloads the app state from shared preferences and overwrites the static
	// LocationHolder.appState, so other readers of that field also see the refreshed state.
	// Returns null when the state has no media config location.
	LocationHolder.appState = new SharedPrefsConfig(this).loadAppState();
	LocationInfo loc = LocationHolder.appState.getMediaConfig();
	return loc != null ? LocationProcessor.getInstance().resolveCityName(loc) : null;
    }
    
    @Override
    protected void onDestroy() {
	unregisterReceiver(settingReceiver);
	// Dismisses any popup still showing so that it does not outlive the activity.
	if (loadingDialog != null) {
	    loadingDialog.forceDismiss();
	    loadingDialog = null;
	}
	super.onDestroy();
    }
    
    private void initViews() {
	
	UserInfoEntity curUser = AccountManager.getInstance().getCurrentUser(this);
	// Caches the name for the user id entry, to be shown if the current user later reads as null
	// in getView.
	if (curUser != null) username = curUser.getUsername();
	
	backButton = findViewById(R.id.topbar_btn_back);
	backButton.setOnClickListener(new ButtonClickListener());
	TextView titleTextView = (TextView) findViewById(R.id.topbar_txt_title);
	titleTextView.setText("设置");
	
	settingListView = (PullToRefreshListView) findViewById(R.id.setting_listview);
	settingListView.setTopHeadHeight(ScreenUtil2.getTopBarFullHeight(this));
	settingListView.setBottomFooterHeight(0);
	// The adapter supplies a single row holding all entries, so the list scrolls as one block.
	settingAdapter = new SettingListAdapter();
	settingListView.setAdapter(settingAdapter);
    }
    
    @Override
    protected void onRestart() {
	// In the NORMAL account state, notifyDataSetChanged re-runs getView. That rebinds the user
	// name, account section, city and guest-dependent visibility after returning from another
	// screen.
	if (AccountManager.getInstance().getState() == AccountManager.AccountState.NORMAL) {
	    settingAdapter.notifyDataSetChanged();
	}
	super.onRestart();
    }
    
    private void checkAppUpdate(Context context) {
	CheckVersionHelper cvh = new CheckVersionHelper();
	// The callback gets both this activity and the passed context. From onClick these are the same
	// object.
	UpdateCheckCallback callback = new UpdateCheckCallback(this, context);
	cvh.setListener(callback);
	cvh.checkVersion(this, 1);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request code 1 matches the startActivityForResult made for location_setting. The city
	// updates only on RESULT_OK with data. When the AreaNameJC extra is missing, the entry shows
	// "未定位".
	if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
	    String longname = data.getStringExtra("AreaNameJC");
	    String cityText = longname != null ? LocationListHelper.stripAdminSuffix(longname) : "未定位";
	    locationCityText.setText(cityText);
	}
	super.onActivityResult(requestCode, resultCode, data);
	Logger2.debug(LOG_TAG, "mainactivity onActivityResult requestCode = "
	    + requestCode + "  resultCode = " + resultCode);
    }
    
    /**
     * 根据记录的条目ID执行跳转
     */
    private class DelayedNavigation implements Runnable {
	@Override
	public void run() {
	    // The account security case checks the current user again, because this can run some time
	    // after the click and the user may be gone by then.
	    switch (pendingClickId) {
	    case R.id.push_message_setting: // 推送消息设置
		startActivity(new Intent(SettingActivity.this, PushSettingAty.class));
		break;
	    case R.id.account_security_manager:
		UserInfoEntity curUser = AccountManager.getInstance().getCurrentUser(SettingActivity.this);
		if (curUser != null) {
		    Intent intent = new Intent(SettingActivity.this, AccountSecureSettingsAty.class);
		    startActivity(intent);
		}
		break;
	    }
	    // Resets after any id, even an unhandled one, so a stale id cannot trigger navigation on a
	    // later run.
	    pendingClickId = 0;
	}
    }
    
    /**
     * 设置页面各条目的点击处理
     */
    class ButtonClickListener implements View.OnClickListener {
	/** The activity these rows belong to, for the listeners and tasks that the clicks start. */
	final SettingActivity activity = SettingActivity.this;

	/**
	 * Private, so only code in this activity creates listeners. getView creates new ones each time
	 * it binds the row.
	 */
	private ButtonClickListener() {
	}
	
	@Override
	public void onClick(View v) {
	    final int id = v.getId();
	    // The id is recorded before the switch so that the DelayedNavigation created below reads
	    // this click's id.
	    pendingClickId = id;
	    switch (id) {
	    case R.id.topbar_btn_back:// 返回
		finish();
		break;
	    case R.id.account_management: // 帐号管理
		MobclickAgent.onEvent(SettingActivity.this, "USEREDIT_ACCOUNTMANAGER");
		Intent intent = new Intent();
		intent.setClass(SettingActivity.this, ManageUserAccountActivity.class);
		startActivity(intent);
		break;
	    case R.id.account_security_manager:
		// DelayedNavigation reads pendingClickId, set above, to choose AccountSecureSettingsAty.
		runWhenLoggedIn(new DelayedNavigation(), SettingActivity.this);
		break;
	    case R.id.location_setting:
		Intent locSettingIntent = new Intent(SettingActivity.this, AreaSearchActivity.class);
		GuangchangCustomActivityGroup.syncRenqiFlag(true);
		// Request code 1 is the one onActivityResult checks for the chosen area.
		startActivityForResult(locSettingIntent, 1);
		break;
	    case R.id.record_accompany_setting: // 点歌伴唱设置
		Intent intentRecordAccompany = new Intent(SettingActivity.this, RecordDelaySettingActivity.class);
		startActivity(intentRecordAccompany);
		break;
	    case R.id.push_message_setting: // 推送消息设置
		runWhenLoggedIn(new DelayedNavigation(), SettingActivity.this);
		break;
	    case R.id.about_mobilektv: // 关于移动练歌房
		MobclickAgent.onEvent(SettingActivity.this, "MORE_ABOUT");
		Intent aboutIntent = new Intent();
		aboutIntent.setClass(SettingActivity.this, NewMoreAboutActivity.class);
		startActivity(aboutIntent);
		break;
	    case R.id.check_update: // 检查更新
		MobclickAgent.onEvent(SettingActivity.this, "MORE_UPDATE");
		// Dismisses any earlier popup so that only one loading popup exists at a time.
		if (loadingDialog != null) loadingDialog.forceDismiss();
		loadingDialog = new CommonPopupWindow(SettingActivity.this);
		loadingDialog.showFor("正在检查更新...", 0, 0, false, null);
		loadingDialog.showNow();
		
		// The popup is shown before the check starts, so it is already visible while
		// UpdateCheckCallback waits for a result.
		checkAppUpdate(SettingActivity.this);
		break;
	    case R.id.clear_cache: // 清除缓存
		MobclickAgent.onEvent(SettingActivity.this, "MORE_DELETECACHE");
		clearCache();
		break;
	    case R.id.service_protocol: // 服务协议
		MobclickAgent.onEvent(SettingActivity.this, "MORE_PROTOCOL");
		Intent protocolIntent = new Intent();
		protocolIntent.setClass(SettingActivity.this, MoreProtocolActivity.class);
		startActivity(protocolIntent);
		break;
	    case R.id.copyright_statement: // 版权声明
		MobclickAgent.onEvent(SettingActivity.this, "MORE_COPYRIGHT");
		Intent copyRightIntent = new Intent();
		copyRightIntent.setClass(SettingActivity.this, MoreCopyrightActivity.class);
		startActivity(copyRightIntent);
		break;
	    case R.id.exit_app: // 退出程序
		// The confirm dialog receives this listener in a FinishAndNotifyListener, which handles
		// the positive button.
		new ConfirmPwDialog.ConfirmPwBuilder(SettingActivity.this,
		    new FinishAndNotifyListener(this))
		.setTitle("退出软件").setPositiveText("确定").setNegativeText("取消")
		.setMessage("确定退出移动练歌房吗？").build().show();
		break;
	    case R.id.using_help: // 使用帮助
	    // Using help, software recommend and any other id only get recorded in pendingClickId; no
	    // branch here handles them.
	    default:
		break;
	    }
	}
	
	public void clearCache() {
	    if (loadingDialog != null) loadingDialog.forceDismiss();
	    loadingDialog = new CommonPopupWindow(SettingActivity.this);
	    // Unlike the update check, this popup gets 3000 as its second argument and a
	    // CacheClearResultListener that receives the outcome.
	    loadingDialog.showFor("清除缓存中,请耐心等待...", 3000, 0, false, new CacheClearResultListener(this));
	    loadingDialog.showNow();
	    
	    // The task starts only after the popup is shown, and it runs through executeParallel.
	    new CacheClearTask(this).executeParallel();
	}
    }
    
    /**
     * Reports exactly one item, so getView produces the single row containing every setting entry.
     * getItem and getItemId both return the position.
     */
    public class SettingListAdapter extends BaseAdapter {
	
	// 获取条目类型数
	@Override
	public int getViewTypeCount() {
	    return 1;
	}
	
	// 根据位置返回条目类型
	@Override
	public int getItemViewType(int position) {
	    return 1;
	}
	
	// 获取条目数目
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

	// 每条的具体处理
	@Override
	public View getView(final int position, View convertView,
		ViewGroup parent) {
	    
	    // 设置条目
	    if (convertView == null)
		convertView = LayoutInflater.from(SettingActivity.this)
		.inflate(R.layout.setting_listview, parent, false);
	    
	    // Every call rebinds all entry fields to the views in this convertView. After any call,
	    // the fields point at the most recently bound row, which the receiver and
	    // updateAccountState then change.
	    SettingActivity.this.userIdText = (TextView) convertView.findViewById(R.id.user_id_text);
	    UserInfoEntity curUser = AccountManager.getInstance().getCurrentUser(SettingActivity.this);
	    if (curUser != null) {
		SettingActivity.this.userIdText.setText(curUser.getUsername());
	    } else {
		SettingActivity.this.userIdText.setText(username);
	    }
	    
	    // Most entries share this listener, while software recommend gets its own instance further
	    // down. Both kinds behave the same because onClick depends only on the view id.
	    ButtonClickListener buttonListener = new ButtonClickListener();
	    
	    SettingActivity.this.accountManagementLayout = (LinearLayout) convertView.findViewById(R.id.account_management);
	    SettingActivity.this.accountManagementLayout.setOnClickListener(buttonListener);
	    
	    SettingActivity.this.accountSecurityLayout = (LinearLayout) convertView.findViewById(R.id.account_security_manager);
	    SettingActivity.this.accountSecurityLayout.setOnClickListener(buttonListener);
	    accountSecurityIcon = (ImageView) convertView.findViewById(R.id.account_security_manager_img);
	    // The icon is reset here, and updateAccountState then sets the final icon and section
	    // visibility. accountsLine must be assigned before that call because updateAccountState
	    // uses it.
	    accountSecurityIcon.setImageDrawable(getResources().getDrawable(R.drawable.edit_cross));
	    accountsLine = convertView.findViewById(R.id.line_accounts);
	    updateAccountState();
	    
	    SettingActivity.this.locationSettingLayout = (LinearLayout) convertView.findViewById(R.id.location_setting);
	    SettingActivity.this.locationSettingLayout.setOnClickListener(buttonListener);
	    SettingActivity.this.locationCityText = (TextView) convertView.findViewById(R.id.location_setting_city);
	    String city = getCurrentCityName();
	    // replace removes every "市" in the name, not only a trailing one. With no stored location
	    // the entry shows "未定位".
	    SettingActivity.this.locationCityText.setText(city != null ? city.replace("市", "") : "未定位");
	    
	    pushSettingLine = convertView.findViewById(R.id.line_push_setting);
	    // 软件推荐
	    SettingActivity.this.softwareRecommendLayout = (LinearLayout) convertView.findViewById(R.id.software_recommend);
	    // The software recommend entry and pushSettingLine are shown or hidden together.
	    // SettingReceiver repeats the same rule when the system config changes.
	    if (!NetConfigHelper.isMarketHidden(SettingActivity.this)) {
		softwareRecommendLayout.setVisibility(View.VISIBLE);
		pushSettingLine.setVisibility(View.VISIBLE);
	    } else {
		softwareRecommendLayout.setVisibility(View.GONE);
		pushSettingLine.setVisibility(View.GONE);
	    }
	    SettingActivity.this.softwareRecommendLayout.setOnClickListener(new ButtonClickListener());
	    
	    SettingActivity.this.aboutLayout = (LinearLayout) convertView.findViewById(R.id.about_mobilektv);
	    SettingActivity.this.aboutLayout.setOnClickListener(buttonListener);
	    
	    // 使用帮助
	    SettingActivity.this.usingHelpLayout = (LinearLayout) convertView.findViewById(R.id.using_help);
	    SettingActivity.this.usingHelpLayout.setOnClickListener(buttonListener);
	    
	    SettingActivity.this.serviceProtocolLayout = (LinearLayout) convertView.findViewById(R.id.service_protocol);
	    SettingActivity.this.serviceProtocolLayout.setOnClickListener(buttonListener);
	    
	    SettingActivity.this.copyrightLayout = (LinearLayout) convertView.findViewById(R.id.copyright_statement);
	    SettingActivity.this.copyrightLayout.setOnClickListener(buttonListener);
	    
	    SettingActivity.this.checkUpdateLayout = (LinearLayout) convertView.findViewById(R.id.check_update);
	    SettingActivity.this.checkUpdateLayout.setOnClickListener(buttonListener);
	    
	    SettingActivity.this.recordAccompanyLayout = (LinearLayout) convertView.findViewById(R.id.record_accompany_setting);
	    SettingActivity.this.recordAccompanyLayout.setOnClickListener(buttonListener);
	    
	    SettingActivity.this.pushMessageLayout = (LinearLayout) convertView.findViewById(R.id.push_message_setting);
	    SettingActivity.this.pushMessageLayout.setOnClickListener(buttonListener);
	    
	    recordSettingLine = convertView.findViewById(R.id.line_record_setting);
	    
	    // Only GUEST hides the push entry and its divider. Every other state shows them, even
	    // though the click still goes through runWhenLoggedIn.
	    if (AccountManager.getInstance().getState() == AccountManager.AccountState.GUEST) {
		// 如果是游客模式，隐藏推送消息设置及其分隔线
		recordSettingLine.setVisibility(View.GONE);
		pushMessageLayout.setVisibility(View.GONE);
	    } else {
		recordSettingLine.setVisibility(View.VISIBLE);
		pushMessageLayout.setVisibility(View.VISIBLE);
	    }
	    
	    SettingActivity.this.clearCacheLayout = (LinearLayout) convertView.findViewById(R.id.clear_cache);
	    SettingActivity.this.clearCacheLayout.setOnClickListener(buttonListener);
	    
	    // 退出软件
	    SettingActivity.this.exitAppLayout = (LinearLayout) convertView.findViewById(R.id.exit_app);
	    SettingActivity.this.exitAppLayout.setOnClickListener(buttonListener);
	    
	    return convertView;
	}
    }
    
    /**
     * Each branch updates entries already bound by getView, so the screen reflects changes without
     * being rebuilt.
     */
    protected class SettingReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (AccountManager.CUR_ACCOUNT_CHANGED_ACTION.equals(action)) {
		UserInfoEntity curUser = AccountManager.getInstance().getCurrentUser(SettingActivity.this);
		// When the new current user is null, nothing changes: the old name and the account section
		// stay as they were.
		if (curUser != null) {
		    username = curUser.getUsername();
		    if (userIdText != null) userIdText.setText(username);
		    updateAccountState();
		}
	    } else if ("UPDATE_SYATEMSETINFO".equals(action)) {
		Logger2.debug("MoreActivityTag", "系统配置信息改变");
		// 更新隐藏条目
		if (!NetConfigHelper.isMarketHidden(SettingActivity.this)) {
		    // Null checks are needed because the broadcast can arrive before getView has assigned
		    // these fields.
		    if (softwareRecommendLayout != null)
			softwareRecommendLayout.setVisibility(View.VISIBLE);
		    if (pushSettingLine != null)
			pushSettingLine.setVisibility(View.VISIBLE);
		} else {
		    if (softwareRecommendLayout != null)
			softwareRecommendLayout.setVisibility(View.GONE);
		    if (pushSettingLine != null)
			pushSettingLine.setVisibility(View.GONE);
		}
	    } else if ("SETTING_UPDATE_LOCATIONINFO".equals(action)) {
		// This path shows the resolved city name unchanged, without removing "市" as getView does,
		// and shows "未定位" when there is no location.
		String city = getCurrentCityName();
		if (locationCityText != null)
		    locationCityText.setText(city == null ? "未定位" : city);
	    }
	}
    }
}
