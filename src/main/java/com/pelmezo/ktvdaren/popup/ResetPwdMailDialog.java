/*
 * Presents a slide-down popup for requesting a password reset by email, in one of two layouts
 * chosen by mode. The constructor inflates the layout and wraps it in a ResetPwdMailPopup. For
 * mode 1 it also shows the account row, filled in with the current user's name. The confirm button
 * checks that the inputs are present and that the email is well formed, then hands them to the
 * subclass's onSubmit before dismissing. onPopupShown is a hook that subclasses may override;
 * ResetPwdMailPopup calls it when dismissal completes, and cancel calls it too.
 */
package com.pelmezo.ktvdaren.popup;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.regex.Pattern;

/**
 * 重置密码的邮件弹出层
 */
public abstract class ResetPwdMailDialog implements OnClickListener {

    private Context context;
    private View contentView;
    private AnimatedPopup popup;
    private TextView titleView;
    private LinearLayout accountLayout;
    private LinearLayout mailboxLayout;
    private EditText accountInput;
    private EditText mailboxInput;
    private int mode = 0;// 0为通过邮件置位，1是通过帐号重置

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ResetPwdMailDialog(Context context, int _mode) {
	super();
	this.context = context;
	this.mode = _mode;
	// Inflated with a null parent; the popup is given its own FrameLayout params below.
	LinearLayout content = (LinearLayout) LayoutInflater.from(context).inflate(
		R.layout.resetpwd_mail_dialog, null);

	popup = new ResetPwdMailPopup(this, context, content, new FrameLayout.LayoutParams(
		LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP),
		R.anim.trans_down_in, R.anim.trans_up_out);
	contentView = content;
	contentView.findViewById(R.id.resetpwd_mail_ok).setOnClickListener(this);
	contentView.findViewById(R.id.resetpwd_mail_cancel).setOnClickListener(this);
	titleView = (TextView) contentView.findViewById(R.id.resetpwd_mail_titlename);
	accountLayout = (LinearLayout) contentView.findViewById(R.id.resetpwd_mail_account);
	accountLayout.setOnClickListener(this);
	mailboxLayout = (LinearLayout) contentView.findViewById(R.id.resetpwd_mail_mailbox);
	mailboxLayout.setOnClickListener(this);
	accountInput = (EditText) contentView.findViewById(R.id.resetpwd_mail_account_edittext);
	accountInput.setOnClickListener(this);
	mailboxInput = (EditText) contentView.findViewById(R.id.resetpwd_mail_mailbox_edittext);
	mailboxInput.setOnClickListener(this);

	// Mode 0 hides the account row entirely, so only the mailbox is asked for.
	if (mode == 0) {
	    titleView.setText("通过邮箱置位密码");
	    accountLayout.setVisibility(View.GONE);
	    mailboxInput.setHint("请输入绑定的邮箱号");
	} else {
	    titleView.setText("通过邮箱置位密码");
	    accountLayout.setVisibility(View.VISIBLE);
	    mailboxInput.setHint("申请该账号时的邮箱号");
	    UserInfoEntity account = AccountManager.getInstance().getCurrentUser(this.context);
	    // When there is no current user the name stays empty, so the account field is set to blank
	    // text rather than skipped.
	    String username = "";
	    if (account != null) {
		username = account.getUsername();
	    }
	    if (username != null) {
		accountInput.setText(username);
		mailboxInput.setFocusable(true);
		mailboxInput.setSelection(0);
	    }
	}
    }

    /**
     * Shows the popup centered on screen with no offset.
     */
    public void show() {
	if (popup != null) {
	    popup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.resetpwd_mail_account_edittext:
	    accountInput.setFocusable(true);
	    break;
	case R.id.resetpwd_mail_mailbox_edittext:
	    mailboxInput.setFocusable(true);
	    break;
	case R.id.resetpwd_mail_cancel:
	    popup.dismiss();
	    onPopupShown();
	    break;
	case R.id.resetpwd_mail_ok:
	    String accountTxt = accountInput.getText().toString().trim();
	    String mailboxTxt = mailboxInput.getText().toString().trim();

	    String message = "";
	    // Any mode other than 1 checks only the mailbox. Mode 1 checks the account first, then the
	    // mailbox, joining the missing names with "、", so both empty gives the toast "请输入账号、邮箱".
	    if (mode != 1) {
		if (mailboxTxt.equals("")) {
		    if ("".equals(""))
			message = "邮箱";
		    else
			message += "、邮箱";
		}
	    } else {
		if (accountTxt.equals("")) {
		    if ("".equals(""))
			message = "账号";
		    else
			message += "、账号";
		}
		if (mailboxTxt.equals("")) {
		    if (message.equals(""))
			message = "邮箱";
		    else
			message += "、邮箱";
		}
	    }

	    if (!message.equals("")) {// 提示消息不为空，说明有未输入的数据
		ToastUtils.showShort(context, "请输入" + message);
		break;
	    }

	    Pattern pattern = Pattern.compile("^[a-zA-Z0-9][a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9]+\\.[a-zA-Z\\.]+");
	    if (!pattern.matcher(mailboxTxt).matches()) {
		ToastUtils.showShort(context, "输入邮箱格式不正确.");
		break;
	    }

	    // onSubmit runs before the popup is dismissed.
	    onSubmit(mode, accountTxt, mailboxTxt);
	    popup.dismiss();

	    break;
	}

    }

    /**
     * 提交
     * 
     * @param mode
     *            模式，0为通过邮件置位密码，1为通过账号置位密码
     * @param account
     *            模式1才需要传入账号
     * @param mailbox
     *            两个模式均需传入邮箱
     */
    public abstract void onSubmit(int mode, String account, String mailbox);

    public void onPopupShown() {
    }
}
