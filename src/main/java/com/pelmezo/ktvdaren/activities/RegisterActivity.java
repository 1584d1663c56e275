/*
 * Runs the sign-up screen: it wires the views, checks the email and password the user typed, and
 * sends the register request with the password as an MD5 hex digest. A click on the register
 * button goes through onClick, then isValidEmail and isValidPassword, then register, which shows a
 * progress dialog and dispatches a RegisterRequestCallback. The login method hashes a plain
 * password and starts a RegisterLoginCallback, but nothing in this class calls it. The checkbox
 * switches the password field between masked and plain text.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.EmailAutoCompleteTextView;
import com.pelmezo.ktvdaren.text.TextInputFilter;
import com.pelmezo.ktvdarenlib.model.REntity;
import com.pelmezo.ktvdarenlib.network.ApiRequest2;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.pelmezo.ktvdarenlib.network.RequestSpec;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import com.pelmezo.ktvdarenlib.util.PhoneInfoHelper;
import com.pelmezo.ktvdarenlib.util.ToastUtils;
import org.apache.commons.lang3.ArrayUtils;

import java.util.regex.Pattern;

/**
 * 注册用户的界面
 */
public class RegisterActivity extends BaseAty implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	//注册服务端接口调用对象
	private ApiRequest2<REntity<String>> registerCall;
	//用户界面输入合法性校验正则，校验邮箱地址是否合法
	private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\." +
            "[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))" +
            "([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
	private ImageButton backButton;
	EmailAutoCompleteTextView accountInput;
	EditText passwordInput;
	ImageButton accountClearButton,passwordClearButton;
	private TextView titleView,acceptView;
	private CheckBox showPlainPwdCheckBox;
	private Button registerButton;
	/**
	 * Set from the inputs each time register is clicked. The account is trimmed; the password is
	 * not.
	 */
	String account,password;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById call there reads
		// from it.
		setContentView(R.layout.user_register_activity);
		initViews();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.topbar_btn_back);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.topbar_txt_title);
		titleView.setText("注册");
		registerButton = (Button) findViewById(R.id.bttn_register_mobilektv);
		registerButton.setOnClickListener(this);
		showPlainPwdCheckBox = (CheckBox)findViewById(R.id.register_checkbox_showplainpwd);
		showPlainPwdCheckBox.setOnCheckedChangeListener(this);
		acceptView = (TextView) findViewById(R.id.register_tv_accept);
		acceptView.setOnClickListener(this);
		/*文字的输入框部分*/
		//输入email地址的输入框
		accountInput = (EmailAutoCompleteTextView) findViewById(R.id.register_email);
		accountInput.setDropDownBackgroundResource(R.drawable.autocomplete_dropdown_bg);
		accountInput.setDropDownVerticalOffset(0);
		//输入密码的输入框
		passwordInput = (EditText) findViewById(R.id.register_password);
		// ArrayUtils.add returns a new array with the symbol filter appended. Filters already on
		// the field, such as any set in the layout, still apply.
		passwordInput.setFilters(ArrayUtils.add(passwordInput.getFilters(), TextInputFilter.SYMBOL_CHARS));
		
		accountClearButton = (ImageButton)findViewById(R.id.register_ibtnDelEmail);
		accountClearButton.setOnClickListener(this);
		passwordClearButton = (ImageButton)findViewById(R.id.register_ibtnDelPsw);
		passwordClearButton.setOnClickListener(this);
		// Listeners are attached last, after both inputs have been assigned.
		bindListeners();
	}
	
	private void bindListeners() {
		// Each helper gets the activity so it can reach the inputs and clear buttons.
		accountInput.setOnFocusChangeListener(new RegisterFocusListener(this));
		accountInput.addTextChangedListener(new EmailTextWatcher(this));
		passwordInput.setOnFocusChangeListener(new RegisterPasswordFocusListener(this));
		passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
	}
	/**
	 * 校验输入邮箱是否合法
	 * @return true 邮箱字符串存在且合法，否则false 
	 */
	private boolean isValidEmail(String email){
		// The checks run in order and stop at the first failure, so the user sees exactly one
		// toast.
		boolean flag = false;
		if (TextUtils.isEmpty(email)) {
			ToastUtils.showShort(this, "邮箱不能为空！");
		} else if (!EMAIL_PATTERN.matcher(email).matches()) {
			showToast("邮箱格式不正确！");
		} else if (email.endsWith("qq.com")) {
			//不允许qq邮箱进行注册
			showToast("为保证您接收到验证邮件，请使用QQ邮箱以外的邮箱注册！");
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Checks that both values are present and equal, then that the first is 6–20 characters of
	 * digits or lowercase letters. For example, "abc123" passes, "abc12" fails on length, and
	 * "Abc123" fails because an uppercase letter is outside the class.
	 */
	private boolean isValidPassword(String firstInput,String secondInput){
		boolean flag = false;
		if (TextUtils.isEmpty(firstInput) || TextUtils.isEmpty(secondInput)) {
			 showToast("输入不可为空");
		} else if (!firstInput.equals(secondInput)) {
			showToast("两次输入新密码不一致");
		} else if (!firstInput.matches("[0-9a-z]{6,20}")) {
			showToast("密码应由6～20位数字或字母组成，不区分大小写");
		} else {
			flag = true;
		}
		return flag;
	}

	final void login(String email, String password) {
				// The password is hashed here, so callers pass plain text.
				new RegisterLoginCallback(this,
						email, Md5Utils.md5Hex(password, "UTF-8")).startLogin();
	}
	
	public void register(String email, String password) {
		showProgress("正在为您注册...");
		// The request carries the device info from PhoneInfoHelper along with the email and the
		// already hashed password.
		RequestSpec requestSpec = ApiRequests.registerUser(email, password, PhoneInfoHelper.getPhoneInfoWithWifi(this, false));
		registerCall = new RegisterRequestCallback(this,requestSpec);
		// Turns off the request's own error toast; the progress started above is left to the
		// callback.
		registerCall.setShowErrorToast(false);
		registerCall.dispatch(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_back:
			finish();
			break;
		case R.id.register_ibtnDelEmail:
			accountInput.setText("");
			break;
		case R.id.register_ibtnDelPsw:
			passwordInput.setText("");
			break;
		case R.id.bttn_register_mobilektv:
			// Only the account is trimmed, so spaces in a password stay part of it.
			account = accountInput.getText().toString().trim();
			password = passwordInput.getText().toString();
			// The && short-circuits, so no password toast appears while the email is invalid. Both
			// arguments are the single password field.
			if (isValidEmail(account) && isValidPassword(password, password)) {
				// The password goes over the network only as its MD5 hex digest.
				register(account, Md5Utils.md5Hex(password, "UTF-8"));
			}
			break;
		case R.id.register_tv_accept:
			startActivity(new Intent(this, MoreProtocolActivity.class));
			break;	
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.register_checkbox_showplainpwd:
			if (isChecked)
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			else
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// Moves the cursor to the end of the text after the input type change, so typing
			// continues where it left off.
			passwordInput.setSelection(passwordInput.getText().length());
			break;

		default:
			break;
		}
	}

}
