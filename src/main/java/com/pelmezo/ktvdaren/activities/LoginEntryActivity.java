/*
 * Runs the login screen. A password login checks both fields, cancels any login still running and
 * starts a LoginTaskCallback with the hashed password. A platform login takes three steps:
 * startOauth asks the social service for authorization, ThirdPartyAuthListener calls doOauthLogin
 * for the platform's user info, and ThirdPartyUserInfoListener hands that info to
 * handleOauthUserInfo, which starts an OauthLoginCallback. onActivityResult passes SSO results to
 * the registered handler and closes the screen after a successful binding or registration.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.model.LoginResultEntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.util.Logger2;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

/**
 * 登录界面: 用户名密码登录, 或经 QQ, 新浪微博, 微信授权登录.
 * Started by LoginHelper, account management and the account list. The extra "loginMode" 1 makes a
 * successful login return RESULT_OK; "presetusername" fills in the user name.
 */
public class LoginEntryActivity extends BaseAty implements View.OnClickListener {
	public static final String TAG = "LoginEntryActivity";
	public static final String EXTRA_LOGIN_MODE = "loginMode";
	public static final String EXTRA_PRESET_USERNAME = "presetusername";

	/** Request codes: 1 is the legacy account binding screen (OauthLoginCallback), 2 registration. */
	static final int REQUEST_BIND_LEGACY = 1;
	static final int REQUEST_REGISTER = 2;

	/**
	 * Only 1 changes behaviour: every successful path then sets RESULT_OK before finishing. With
	 * any other value the screen finishes without setting a result, so the caller sees
	 * RESULT_CANCELED.
	 */
	int loginMode;
	EditText usernameEdit;
	EditText passwordEdit;
	ImageButton deleteUsernameButton;
	ImageButton deletePasswordButton;

	/**
	 * One instance per screen is used for both authorization and user info, so the SSO handler
	 * registered in onCreate is the one looked up again in onActivityResult.
	 */
	private UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
	/**
	 * The login in flight, if any; a new attempt or onDestroy cancels it.
	 */
	private LoginTaskCallback loginTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_entry);
		loginMode = getIntent().getIntExtra(EXTRA_LOGIN_MODE, 0);

		// The SSO handler is registered before any auth call, so onActivityResult can hand the QQ
		// result back to it.
		socialService.getConfig().setSsoHandler(new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"));

		((TextView) findViewById(R.id.topbar_txt_title)).setText(R.string.login_title);
		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		usernameEdit = (EditText) findViewById(R.id.login_edit_username);
		passwordEdit = (EditText) findViewById(R.id.login_edit_password);
		deleteUsernameButton = (ImageButton) findViewById(R.id.login_ibtn_del_username);
		deletePasswordButton = (ImageButton) findViewById(R.id.login_ibtn_del_password);
		deleteUsernameButton.setOnClickListener(this);
		deletePasswordButton.setOnClickListener(this);
		((Button) findViewById(R.id.login_bttn_login)).setOnClickListener(this);
		findViewById(R.id.login_txt_register).setOnClickListener(this);
		findViewById(R.id.login_txt_forget_password).setOnClickListener(this);
		findViewById(R.id.login_bttn_qq).setOnClickListener(this);
		findViewById(R.id.login_bttn_sina).setOnClickListener(this);
		findViewById(R.id.login_bttn_weixin).setOnClickListener(this);

		usernameEdit.addTextChangedListener(new PrimaryClearWatcher(this));
		usernameEdit.setOnFocusChangeListener(new PrimaryClearFocusListener(this));
		passwordEdit.addTextChangedListener(new SecondaryClearWatcher(this));
		passwordEdit.setOnFocusChangeListener(new SecondaryClearFocusListener(this));
		// Both clear buttons start hidden until the listeners attached above change them.
		deleteUsernameButton.setVisibility(View.GONE);
		deletePasswordButton.setVisibility(View.GONE);

		String presetUsername = getIntent().getStringExtra(EXTRA_PRESET_USERNAME);
		if (!TextUtils.isEmpty(presetUsername)) {
			usernameEdit.setText(presetUsername);
			// With the name filled in, focus goes straight to the password.
			passwordEdit.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.login_ibtn_del_username:
			usernameEdit.setText("");
			break;
		case R.id.login_ibtn_del_password:
			passwordEdit.setText("");
			break;
		case R.id.login_bttn_login:
			login();
			break;
		case R.id.login_txt_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_REGISTER);
			break;
		case R.id.login_txt_forget_password:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;
		case R.id.login_bttn_qq:
			startOauth(SHARE_MEDIA.QQ);
			break;
		case R.id.login_bttn_sina:
			startOauth(SHARE_MEDIA.SINA);
			break;
		case R.id.login_bttn_weixin:
			startOauth(SHARE_MEDIA.WEIXIN);
			break;
		default:
			break;
		}
	}

	private void login() {
		// Only the user name is trimmed; spaces in the password count.
		String username = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(username)) {
			showToast("用户名不能为空");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("密码不能为空");
			return;
		}
		// Cancelling first keeps a double tap from leaving two logins running.
		if (loginTask != null) {
			loginTask.cancel();
		}
		// The server takes the MD5 of the password, as registration sends it.
		loginTask = new LoginTaskCallback(this, username, Md5Utils.md5Hex(password, "UTF-8"));
		loginTask.startLogin();
	}

	/** Asks the platform for authorization; ThirdPartyAuthListener continues with doOauthLogin. */
	private void startOauth(SHARE_MEDIA platform) {
		// The progress dialog stays up through the whole chain and is dismissed on each failure
		// branch in handleOauthUserInfo and in NewUserRegisterTask.start.
		showProgress("正在连接,请稍候...");
		socialService.doOauthVerify(this, platform, new ThirdPartyAuthListener(this));
	}

	/** After authorization, fetches the platform's user info for ThirdPartyUserInfoListener. */
	final void doOauthLogin(SHARE_MEDIA platform) {
		socialService.getPlatformInfo(this, platform, new ThirdPartyUserInfoListener(this, platform));
	}

	/**
	 * Logs in with the platform's open id and access token. QQ and WeChat give the id as "openid",
	 * Sina as "uid".
	 */
	final void handleOauthUserInfo(SHARE_MEDIA platform, Map<String, Object> info) {
		SharePlatform sharePlatform;
		Object openId;
		// Example: a Sina reply is read by its uid key and mapped to SINA_WEIBO. Any other
		// platform is rejected before a token is read.
		switch (platform) {
		case QQ:
			sharePlatform = SharePlatform.QQ;
			openId = info.get("openid");
			break;
		case SINA:
			sharePlatform = SharePlatform.SINA_WEIBO;
			openId = info.get("uid");
			break;
		case WEIXIN:
			sharePlatform = SharePlatform.WEIXIN;
			openId = info.get("openid");
			break;
		default:
			dismissProgress();
			showToast("暂不支持该平台登录");
			return;
		}
		Object accessToken = info.get("access_token");
		// If either value is missing, the attempt ends with a message instead of sending a partial
		// login.
		if (openId == null || accessToken == null) {
			dismissProgress();
			showToast("获取信息失败,请稍后再试");
			return;
		}
		Logger2.debug(TAG, "oauth login with " + sharePlatform.getDisplayName());
		new OauthLoginCallback(this, this, sharePlatform, openId.toString(), accessToken.toString(),
				openId.toString(), accessToken.toString()).login();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result for the QQ SSO handler completes its authorization.
		UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Binding a legacy account or registering logs the user in, so this screen closes.
		if ((requestCode == REQUEST_BIND_LEGACY || requestCode == REQUEST_REGISTER)
				&& resultCode == Activity.RESULT_OK) {
			if (loginMode == 1) {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A login still pending when the screen is destroyed is cancelled.
		if (loginTask != null) {
			loginTask.cancel();
		}
	}

	/**
	 * Finishes a platform login that made a new account: the new user is greeted and goes on to
	 * fill in the profile, as after registration.
	 */
	final class NewUserRegisterTask {
		final String openId;
		final String accessToken;
		final LoginResultEntity entity;

		NewUserRegisterTask(String openId, String accessToken, LoginResultEntity entity) {
			this.openId = openId;
			this.accessToken = accessToken;
			this.entity = entity;
		}

		void start() {
			dismissProgress();
			Logger2.debug(TAG, "new account " + entity.userid + " for open id " + openId);
			// The true flag picks the new-user greeting, built with the user's nickname.
			showToast(AccountManager.getGreeting(true, entity.usernick));
			// The profile screen is started before this one finishes, so the user lands on it
			// rather than on the caller.
			startActivity(new Intent(LoginEntryActivity.this, UserInfoSettingAty.class));
			if (loginMode == 1) {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
	}
}
