/*
 * Lists the accounts stored by AccountManager and lets the user edit that list or, when started
 * with intent extra mode 1, pick one account to bind to QQ. Picking an account goes through
 * onAccountSelected, which either starts binding at once or logs the account in first. After a
 * login, onClickItemSuccess continues to confirmBind, which shows a confirmation dialog once and
 * then runs QQ OAuth through shareService. The OAuth listeners call back into
 * fetchPlatformUserInfo and onMqqOauthSucceed, and the latter hands the QQ openid to
 * AccountBindTask. A receiver registered in onCreate and unregistered in onDestroy reloads the
 * list when the current account changes.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.adapter.ManageUserAccountAdapter;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.popup.CommonPopupWindow;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import com.umeng.socialize.controller.UMSocialService;

import java.util.List;
import java.util.Map;

public class ManageUserAccountActivity extends BaseAty implements AbsListView.OnScrollListener {
	public Handler uiHandler;
	PullToRefreshListView listView;
	ManageUserAccountAdapter adapter;
	private String logTag = "ManageUserAccountActivityLOG";
	
	private CommonPopupWindow progressDialog;
	private AccountReceiver accountReceiver;
	
	private TextView editButton;
	private View backButton;
	private int mode;
	
    /**
     * Social service keyed by this descriptor; setupQqSso stores the QQ SSO handler in its config
     * so onActivityResult can look it up again by request code.
     */
    private UMSocialService shareService = com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.login");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_user_account);
		
		// Must run before any OAuth call, since connectPlatform and onActivityResult both depend
		// on the SSO handler already being in shareService's config.
		setupQqSso();
		initViews();
		
		accountReceiver = new AccountReceiver();
		IntentFilter intentFilter = new IntentFilter(AccountManager.CUR_ACCOUNT_CHANGED_ACTION);
		registerReceiver(accountReceiver, intentFilter);
		
		uiHandler = new Handler();
	}
	
	private void setupQqSso(){
		//配置Qq的应用Id 和应用KEY
        com.umeng.socialize.sso.UMQQSsoHandler qqSsoHandler = new com.umeng.socialize.sso.UMQQSsoHandler(this,"YOUR_QQ_APP_ID","YOUR_QQ_APP_KEY");
        shareService.getConfig().setSsoHandler(qqSsoHandler);	
    }
	
	@Override
	protected void onDestroy() {
		// adapter is always assigned in initViews during onCreate, so it is non-null here.
		adapter.setEditMode(0);
		
		if(progressDialog!=null){
			progressDialog.forceDismiss();
			progressDialog = null;
		}
		if(listView!=null){
			listView.setAdapter(null);
			listView = null;
		}
		
		if(accountReceiver!=null){
			unregisterReceiver(accountReceiver);
		}
		
		super.onDestroy();
	}
	
	private void initViews(){
		// mode 1 gives the QQ binding screen; any other value, including a missing extra (default
		// 0), gives the ordinary account manager.
		mode = getIntent().getIntExtra("mode", 0);
		
		listView = (PullToRefreshListView)findViewById(R.id.edit_listview_manage);
		
		listView.setOnScrollListener(this);
		
		List<UserInfoEntity> users = AccountManager.getInstance().getAccounts(this);
		
		editButton = (TextView)findViewById(R.id.topbar_txtbtn_right);
		editButton.setText(R.string.edit_add_editTxt);
		editButton.setOnClickListener(new TopbarClickListener());
		backButton = (ImageButton)findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(new TopbarClickListener());
		
		TextView title =(TextView)findViewById(R.id.topbar_txt_title);
		adapter = new ManageUserAccountAdapter(users, this);
		
		switch (mode) {
		case 1:
			// Edit mode 2 is the selection mode for binding; the edit button is hidden, and its
			// click handler also refuses mode 2.
			adapter.setEditMode(2);
			title.setText("选择要绑定到QQ的帐号");
			
			editButton.setVisibility(View.INVISIBLE);
			break;

		default:
			adapter.setEditMode(0);
			title.setText(R.string.edit_txt_account_manage);
			break;
		}
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AccountItemClickListener(this));
	}
	
	private void startAccountTask(String username, String pwd){
		new AccountLoginTask(this,username, pwd).startLogin();
	}	
	
	/**
	 * While true, both the back key and the top-bar back button leave the activity open.
	 */
	private boolean keepOpen = false;
	@Override
	public void onBackPressed() {
		if(!keepOpen)
			super.onBackPressed();
	}
	
	private class TopbarClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.topbar_txtbtn_right:
				System.out.println("completed.");
				String btnValue = editButton.getText().toString();
				
				if(adapter.getEditMode() == 2){
					showToast("绑定社交平台状态不允许编辑账号");
					break;
				}
				
				// The toggle follows the button's current label: exactly "编辑" enters edit mode 1
				// and relabels to "完成", and any other text returns to mode 0 and relabels to "编辑",
				// so the literals here must stay in step with each other.
				if(btnValue.equals("编辑")){
					com.umeng.analytics.MobclickAgent.onEvent(ManageUserAccountActivity.this, "USERACCOUNT_EDIT");
					editButton.setText("完成");
					adapter.setEditMode(1);
				}else{
					com.umeng.analytics.MobclickAgent.onEvent(ManageUserAccountActivity.this, "USERACCOUNT_COMPLETE");
					editButton.setText("编辑");
					adapter.setEditMode(0);
				}
				break;
			case R.id.topbar_btn_back:
				adapter.setEditMode(0);
				
				if(!keepOpen)
					finish();
				break;	
			}
		}
	}
	
	/**
	 * Posts to the main looper, so it can be called from a background thread; ShowMessageRunnable
	 * shows the text.
	 */
	private void showMessageOnMain(final String msg){
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new ShowMessageRunnable(this, msg));
	}
	
	@Override
	protected void onStart() {
		System.out.println(">>>>>>>>>>>>>>>>>>>>> onStart");
		super.onStart();
	}
	
	@Override
	protected void onResume(){
		System.out.println(">>>>>>>>>>>>>>>>>>>>> onResume");
		super.onResume();
		
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRestart(){
		System.out.println(">>>>>>>>>>>>>>>>>>>>> onRestart");
		super.onRestart();
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	public boolean busy = false;
	
	private boolean validatePassword(String password){
		boolean result = false;
		// Only an exactly empty string fails and shows a toast; any other value, null included,
		// passes.
		if ("".equals(password)) {
			result = false;
			ToastUtils.showShort(this, "请输入密码！");
			return result;
		}
		
		return true;
	}
	
	private boolean validateUsername(String name){
		boolean result = false;
		if ("".equals(name)) {
			result = false; 
			ToastUtils.showShort(this, "请输入歌房帐号！");
			return result;
		}
		
		return true;
	}
	
	/**
	 * There are three cases. An account with no saved password or a userid of 0 goes straight to
	 * binding, and so does the current account when it has no oauth entries. Any other account is
	 * validated and logged in, and in mode 1 binding follows from onClickItemSuccess. A null
	 * detail is ignored.
	 */
	public void onAccountSelected(UserInfoEntity detail){
		if(detail != null){
			if(TextUtils.isEmpty(detail.getPwd()) || detail.getUserid() == 0){
				confirmBind(detail);
			}else if (detail.getUserid() == AccountManager.getInstance().getCurrentUid(this) 
					&& (detail.getOauth() == null || detail.getOauth().size() == 0))
				confirmBind(detail);
			else{
				if(validateUsername(detail.getUsername()) && validatePassword(detail.getPwd()))
					loginWithAccount(detail);
			}
		}
	}
	
	private void loginWithAccount(UserInfoEntity detail){
		new SwitchAccountLoginTask(this, detail.getUsername(), detail.getPwd(), detail).startLogin();
	}
	
	private boolean dialogShown = false;

	/**
	 * Called once the chosen account is logged in. In binding mode it goes on to the QQ binding.
	 */
	final void onClickItemSuccess(UserInfoEntity info){
		// Outside binding mode a successful login only switches accounts.
		if(mode == 1){
			confirmBind(info);
		}
	}

	private void confirmBind(final UserInfoEntity info){

		// dialogShown is set once and never cleared in this class, so the dialog appears only on
		// the first call per activity instance; later calls go straight to QQ OAuth.
		if(!dialogShown){
			dialogShown = true;
			ConfirmPwDialog.ConfirmPwBuilder builder = new ConfirmPwDialog.ConfirmPwBuilder(this, new QqAuthOpenListener(this, info));
			builder.setTitle("温馨提示").setMessage(Html.fromHtml("完成绑定后，您可以用当前"+ "QQ" +"登录此帐号。由于暂无解绑功能，请谨慎操作，<font color=\"red\">建议您选择常用的帐号进行绑定</font>。"))
				   .setPositiveText("绑定").setNegativeText("取消").setCancelOnOutside(false).build().show();
		}else{
			connectPlatform(info, com.umeng.socialize.bean.SHARE_MEDIA.QQ);
		}
	}
	
	/**
	 * 连接指定的平台
	 */
	final void connectPlatform(UserInfoEntity info,final com.umeng.socialize.bean.SHARE_MEDIA platform) {
		// A null platform does nothing, so no progress popup is left showing.
		if (platform != null) {
			showProgress("正在连接,请稍候...");
			// The result arrives asynchronously in ThirdPartyAuthListener2, which carries the
			// account being bound.
			shareService.doOauthVerify(this, platform, new ThirdPartyAuthListener2(this, info));
		}
	}
	
	final void fetchPlatformUserInfo(UserInfoEntity info, final com.umeng.socialize.bean.SHARE_MEDIA platform){
		shareService.getPlatformInfo(this, platform,new ThirdPartyDataListener(this, platform, info));
	}
	
	final void onMqqOauthSucceed(UserInfoEntity platformInfo, Map<String, Object> data){
		// The openid is cast directly, so it must be a String or absent.
		String platid = (String)data.get("openid");
        
        // Binds the QQ id to the userid of the account chosen in this screen.
        new AccountBindTask(this, SharePlatform.QQ, platid, platformInfo.getUserid(),null).execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Forwarded first so that a handler registered for this request code, such as the QQ one
		// from setupQqSso, receives its login result.
		com.umeng.socialize.sso.UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        
		switch(requestCode){
		// Request code 1 with RESULT_OK restarts binding for whichever account is now current.
		case 1:
			if(resultCode == RESULT_OK){
				confirmBind(AccountManager.getInstance().getCurrentUser(this));
			}
			break;
		}
	}
	
	private class AccountReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebuilds the adapter's list from AccountManager so added, removed or switched
			// accounts show at once.
			if(intent.getAction().equals(AccountManager.CUR_ACCOUNT_CHANGED_ACTION)){
				List<UserInfoEntity> users = AccountManager.getInstance().getAccounts(ManageUserAccountActivity.this);
				adapter.setUsers(users);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
