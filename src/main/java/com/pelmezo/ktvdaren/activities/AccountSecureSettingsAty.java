/*
 * Keeps the server's bind state in secureData and redraws the rows from it with applySecureData.
 * refreshSecureInfo fetches that state through AccountSecureCallback. onCreate posts
 * AccountSecureDelayRunnable instead of loading inline, and ProgressHelper.hideDelayed schedules
 * another load after a change. Each row opens a dialog or confirm box whose listener objects are
 * built with this activity; the methods they can reach are package-private, such as
 * checkPasswords, modifyAccount, setSecretValue, bindEmail and authBinding. State shared with
 * those listeners lives in fields: the open Dialog references, selectedQuestion, passwordShown and
 * bindingTarget.
 */
package com.pelmezo.ktvdaren.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.AccountSecureEntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.network.ApiRequests;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONObject;

import java.util.Map;

/**
 * Account security of the current user: change the password, set or change the secret question,
 * bind and verify an email address, and bind QQ or Sina Weibo. The bind state comes from the
 * server (bindstatus) and is shown again after every change.
 */
public class AccountSecureSettingsAty extends BasicActivity implements View.OnClickListener {

    /**
     * Secret questions in display order; the question dialog lists them and preselects index 0.
     */
    private static final String[] QUESTIONS = { "您母亲的姓名是？", "您父亲的姓名是？", "您配偶的姓名是？",
            "您的出生地是？", "您的生日是？", "您小学的校名是？", "您最喜欢的歌手是？" };

    /**
     * The signed-in user. onCreate finishes before any view is wired when there is none, so the
     * rest of the class uses it without a null check.
     */
    UserInfoEntity userInfo;
    /**
     * Null until a bind-state reply is parsed. While it is null, onClick treats every option as
     * unset and applySecureData leaves the rows unchanged.
     */
    AccountSecureEntity secureData;
    ProgressHelper progressHelper;
    final Handler handler = new Handler();

    TextView secretQuestionLabel;
    private TextView passwordLabel;
    private TextView emailStatus;
    private TextView qqStatus;
    private TextView weiboStatus;

    /**
     * Only the latest dialog of each kind is referenced, and a new one overwrites it;
     * confirmDialog holds the email dialog, whose cancel button dismisses it.
     */
    Dialog passwordDialog;
    Dialog secretDialog;
    Dialog confirmDialog;
    /**
     * passwordShown mirrors the eye toggle, selectedQuestion is the question a new answer belongs
     * to, and bindingTarget is the platform chosen in confirmBinding.
     */
    boolean passwordShown;
    String selectedQuestion;
    SHARE_MEDIA bindingTarget;

    /**
     * One social service instance, keyed "com.umeng.login", carries the QQ SSO handler, the OAuth
     * step and the platform info lookups.
     */
    private final UMSocialService shareService = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_secure_settings);
        userInfo = AccountManager.getInstance().getCurrentUser(this);
        if (userInfo == null) {
            finish();
            return;
        }
        // Registered before any binding starts, so that onActivityResult can find the handler by
        // request code.
        shareService.getConfig().setSsoHandler(new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"));

        ((TextView) findViewById(R.id.topbar_txt_title)).setText("账户安全");
        findViewById(R.id.topbar_btn_back).setOnClickListener(this);
        progressHelper = new ProgressHelper(findViewById(R.id.account_secure_loading));
        passwordLabel = (TextView) findViewById(R.id.account_secure_password_label);
        secretQuestionLabel = (TextView) findViewById(R.id.account_secure_question_label);
        emailStatus = (TextView) findViewById(R.id.account_secure_email_status);
        qqStatus = (TextView) findViewById(R.id.account_secure_qq_status);
        weiboStatus = (TextView) findViewById(R.id.account_secure_weibo_status);
        findViewById(R.id.account_secure_password).setOnClickListener(this);
        findViewById(R.id.account_secure_question).setOnClickListener(this);
        findViewById(R.id.account_secure_email).setOnClickListener(this);
        findViewById(R.id.account_secure_qq).setOnClickListener(this);
        findViewById(R.id.account_secure_weibo).setOnClickListener(this);

        // Posting defers AccountSecureDelayRunnable until after onCreate returns instead of
        // running it during setup.
        handler.post(new AccountSecureDelayRunnable(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ sign-in answers through the activity result.
        UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.topbar_btn_back:
            finish();
            break;
        case R.id.account_secure_password:
            showPasswordDialog();
            break;
        case R.id.account_secure_question:
            if (secureData != null && secureData.getIshasmibao() == 1) {
                // The old answer is checked before a new question can be set.
                showSecretDialog(secureData.getMibaoquestion(), "verify", new Runnable() {
                    @Override
                    public void run() {
                        showQuestionDialog();
                    }
                });
            } else {
                showQuestionDialog();
            }
            break;
        case R.id.account_secure_email:
            // Email states, as applySecureData shows them, are 0 unbound, 1 verified and 2 bound
            // but unverified. No data yet or an empty address opens the bind dialog, and state 2
            // offers to resend the verification mail.
            if (secureData == null || secureData.getIsbindemail() == 0 || TextUtils.isEmpty(secureData.getBindemail())) {
                showEmailDialog();
            } else if (secureData.getIsbindemail() == 2) {
                new ConfirmPwDialog.ConfirmPwBuilder(this, new BindEmailVerifyCallback(this))
                        .setMessage("邮箱" + secureData.getBindemail() + "尚未验证，是否重新发送验证邮件？")
                        .setPositiveText("发送").setNegativeText("取消").build().show();
            } else {
                showToast("已绑定邮箱：" + secureData.getBindemail());
            }
            break;
        case R.id.account_secure_qq:
            // Bound means the flag is exactly 1; any other value, or no data yet, leads to the
            // binding offer.
            confirmBinding(SHARE_MEDIA.QQ, "QQ", secureData != null && secureData.getIsbindqq() == 1);
            break;
        case R.id.account_secure_weibo:
            confirmBinding(SHARE_MEDIA.SINA, "新浪微博", secureData != null && secureData.getIsbindweibo() == 1);
            break;
        default:
            break;
        }
    }

    /* loading the bind state */

    final void refreshSecureInfo(int userId) {
        // The loading view goes up first; the reply is handled by AccountSecureCallback, which is
        // built with this activity.
        progressHelper.show();
        new AccountSecureCallback(this, ApiRequests.getBindStatus(userId)).dispatch(getClass().getName());
    }

    final void reloadSecureInfo() {
        refreshSecureInfo(userInfo.getUserid());
    }

    /** Shows the bind state of secureData in the rows. */
    final void applySecureData() {
        if (secureData == null) {
            return;
        }
        // A flag of 1 means the account still has a system password, so the row reads as setting
        // one rather than changing it; isSysPasswordUsed checks the same flag.
        passwordLabel.setText(secureData.getIssyspsw() == 1 ? "设置密码" : "修改密码");
        secretQuestionLabel.setText(secureData.getIshasmibao() == 1 ? "修改密保" : "设置密保");
        switch (secureData.getIsbindemail()) {
        case 1:
            emailStatus.setText(secureData.getBindemail());
            break;
        case 2:
            emailStatus.setText(secureData.getBindemail() + "（未验证）");
            break;
        default:
            emailStatus.setText("未绑定");
            break;
        }
        qqStatus.setText(secureData.getIsbindqq() == 1 ? "已绑定" : "未绑定");
        weiboStatus.setText(secureData.getIsbindweibo() == 1 ? "已绑定" : "未绑定");
    }

    /** The "result" of a reply such as {"code":1,"result":1}; -1 when it cannot be read. */
    final int parseResult(String response) {
        try {
            // A reply such as {"code":0} gives -1 because "result" is missing; any exception while
            // parsing also gives -1.
            return new JSONObject(response).optInt("result", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /* password */

    private void showPasswordDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.account_secure_password_dialog, null);
        EditText oldField = (EditText) layout.findViewById(R.id.edit_dialog_password_old);
        EditText newField = (EditText) layout.findViewById(R.id.edit_dialog_password_new);
        EditText confirmField = (EditText) layout.findViewById(R.id.edit_dialog_password_confirm);
        ImageView showView = (ImageView) layout.findViewById(R.id.show_password_imageview);
        // A system password was given to the user, who does not know it, so it is not asked for.
        oldField.setVisibility(isSysPasswordUsed() ? View.GONE : View.VISIBLE);
        PasswordDialogClickListener listener = new PasswordDialogClickListener(this, showView, oldField, newField,
                confirmField);
        showView.setOnClickListener(listener);
        layout.findViewById(R.id.edit_dialog_password_ok).setOnClickListener(listener);
        layout.findViewById(R.id.edit_dialog_password_cancel).setOnClickListener(listener);
        // Every password dialog opens with its fields masked.
        setPasswordShown(showView, oldField, newField, confirmField, false);
        passwordDialog = showDialog(layout);
    }

    final boolean isSysPasswordUsed() {
        // Needs both the flag and a non-empty syspsw; with either missing, the old password field
        // stays visible.
        return secureData != null && secureData.getIssyspsw() == 1 && !TextUtils.isEmpty(secureData.getSyspsw());
    }

    final void setPasswordShown(ImageView showView, EditText oldField, EditText newField, EditText confirmField,
            boolean shown) {
        passwordShown = shown;
        EditText[] fields = { oldField, newField, confirmField };
        for (EditText field : fields) {
            field.setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance()
                    : PasswordTransformationMethod.getInstance());
        }
        showView.setSelected(shown);
    }

    /** Toasts the first problem; the new password takes 6 to 16 characters. */
    final boolean checkPasswords(String oldPassword, String newPassword, String confirmPassword) {
        // An empty old password always fails here, whether or not its field was shown.
        if (TextUtils.isEmpty(oldPassword)) {
            showToast("请输入原密码");
            return false;
        }
        // newPassword must be non-null. The length counts chars, so "abc123" passes and a
        // 17-character password fails.
        if (newPassword.length() < 6 || newPassword.length() > 16) {
            showToast("新密码长度应为6-16位");
            return false;
        }
        if (!newPassword.equals(confirmPassword)) {
            showToast("两次输入的新密码不一致");
            return false;
        }
        return true;
    }

    /** Sends the new password (and the old one, a question and answer where given). */
    final void modifyAccount(String newPassword, String oldPassword, String question, String answer) {
        showProgress("正在修改...");
        // The reply goes to PasswordChangeCallback; question and answer are passed as given, null
        // included.
        new PasswordChangeCallback(this, ApiRequests.alterUserPassword(userInfo.getUserid(), oldPassword,
                newPassword, question, answer)).dispatch(getClass().getName());
    }

    /* secret question */

    String[] getQuestions() {
        return QUESTIONS;
    }

    private void showQuestionDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.account_secure_question_dialog, null);
        ListView list = (ListView) layout.findViewById(R.id.edit_dialog_question_list);
        TextView answer = (TextView) layout.findViewById(R.id.edit_dialog_secret_input);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, QUESTIONS));
        list.setOnItemClickListener(new SecureQuestionItemClickListener(this, answer));
        // Preselecting the first question keeps selectedQuestion non-null, so
        // checkSecretDialogContent passes its question check even if no row is tapped.
        selectedQuestion = QUESTIONS[0];
        updateSelection(list, 0);
        // fieldName "answer" makes checkSecretDialogContent require a question and makes
        // setSecretValue save it with the typed answer.
        SecretDialogClickListener listener = new SecretDialogClickListener(this, answer, "answer", null);
        layout.findViewById(R.id.edit_dialog_secret_ok).setOnClickListener(listener);
        layout.findViewById(R.id.edit_dialog_secret_cancel).setOnClickListener(listener);
        secretDialog = showDialog(layout);
    }

    /**
     * Only checks the row in the single-choice list; selectedQuestion is not touched here.
     */
    final void updateSelection(ListView list, int position) {
        list.setItemChecked(position, true);
    }

    /** Asks for the answer to the given question; fieldName "verify" checks the current answer. */
    final void showSecretDialog(String question, String fieldName, Runnable callback) {
        View layout = LayoutInflater.from(this).inflate(R.layout.account_secure_secret_dialog, null);
        ((TextView) layout.findViewById(R.id.edit_dialog_secret_question)).setText(question);
        TextView answer = (TextView) layout.findViewById(R.id.edit_dialog_secret_input);
        SecretDialogClickListener listener = new SecretDialogClickListener(this, answer, fieldName, callback);
        layout.findViewById(R.id.edit_dialog_secret_ok).setOnClickListener(listener);
        layout.findViewById(R.id.edit_dialog_secret_cancel).setOnClickListener(listener);
        secretDialog = showDialog(layout);
    }

    final boolean checkSecretDialogContent(String fieldName, String value) {
        // An answer of only spaces is rejected as well; the question check applies only when a new
        // question is being set.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            showToast("请输入密保答案");
            return false;
        }
        if ("answer".equals(fieldName) && selectedQuestion == null) {
            showToast("请选择密保问题");
            return false;
        }
        return true;
    }

    /** "verify" checks the current answer and runs callback when it is right; "answer" sets the question. */
    final void setSecretValue(String fieldName, String value, Runnable callback) {
        showProgress("请稍候...");
        if ("verify".equals(fieldName)) {
            // In onClick the callback is showQuestionDialog, so the question list opens only after
            // the current answer has been checked.
            new VerifyCallback(this, ApiRequests.judgePwdQuestion(userInfo.getUserid(), value), callback)
                    .dispatch(getClass().getName());
        } else {
            // selectedQuestion is read now, so a later change of selection does not alter the
            // pending request or what its listener is given.
            new SecurityQuestionListener(this, ApiRequests.updatePwdQuestion(userInfo.getUserid(), selectedQuestion,
                    value), selectedQuestion).dispatch(getClass().getName());
        }
    }

    /* email */

    private void showEmailDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.account_secure_email_dialog, null);
        EditText input = (EditText) layout.findViewById(R.id.edit_dialog_email_input);
        input.setOnFocusChangeListener(new EmailFocusChangeListener(this, input));
        layout.findViewById(R.id.edit_dialog_email_ok).setOnClickListener(new EmailBindClickListener(this, input));
        layout.findViewById(R.id.edit_dialog_email_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog = showDialog(layout);
    }

    static void bindEmail(AccountSecureSettingsAty activity, int userId, String email, String userName) {
        activity.showProgress("正在绑定...");
        new BindEmailResponseHandler(activity, ApiRequests.bindMail(userId, email, userName))
                .dispatch(activity.getClass().getName());
    }

    static void sendVerifyEmail(AccountSecureSettingsAty activity, int userId, int type, String email,
            String userName) {
        new ValidationSendTask(activity, userId, type, email, userName, email).sendCode();
    }

    /* QQ and Weibo */

    private void confirmBinding(SHARE_MEDIA platform, String name, boolean bound) {
        if (bound) {
            showToast("已绑定" + name);
            return;
        }
        // Set before the confirm dialog opens, so the chosen platform is still known after the
        // user answers it.
        bindingTarget = platform;
        // setCancelOnOutside(false) keeps an outside tap from closing the dialog; the message
        // warns that a binding cannot be undone.
        new ConfirmPwDialog.ConfirmPwBuilder(this, new AccountSecureSettingsCallback(this, userInfo))
                .setTitle("温馨提示")
                .setMessage(Html.fromHtml("完成绑定后，您可以用当前" + name
                        + "登录此帐号。由于暂无解绑功能，请谨慎操作。"))
                .setPositiveText("绑定").setNegativeText("取消").setCancelOnOutside(false).build().show();
    }

    final void authBinding(UserInfoEntity entity, SHARE_MEDIA platform) {
        if (platform != null) {
            showProgress("正在连接,请稍候...");
            // For QQ the sign-in uses the SSO handler registered in onCreate and answers through
            // onActivityResult; the listener carries the user entity.
            shareService.doOauthVerify(this, platform, new AccountAuthListener(this, entity));
        }
    }

    final void fetchPlatformUserInfo(UserInfoEntity entity, SHARE_MEDIA platform) {
        shareService.getPlatformInfo(this, platform, new ShareLoginListener(this, platform, entity));
    }

    final void handleQQThirdInfo(UserInfoEntity entity, Map<String, Object> data) {
        // QQ supplies its id as "openid", while Sina supplies "uid" below; a missing id only shows
        // a toast.
        bindOpenId(entity, SharePlatform.QQ, data.get("openid"));
    }

    final void handleSinaLoginBack(UserInfoEntity entity, Map<String, Object> data) {
        bindOpenId(entity, SharePlatform.SINA_WEIBO, data.get("uid"));
    }

    private void bindOpenId(UserInfoEntity entity, SharePlatform platform, Object openId) {
        if (openId == null) {
            showToast("获取信息失败,请稍后再试");
            return;
        }
        showProgress("正在绑定...");
        // String.valueOf turns a numeric id into its decimal text; the last argument of
        // BindAccountCallback2 is null here.
        new BindAccountCallback2(this, platform, String.valueOf(openId), entity.getUserid(), null).execute();
    }

    /* helpers */

    private Dialog showDialog(View content) {
        Dialog dialog = new Dialog(this);
        // Must come before setContentView, as Android requires for window features.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.show();
        return dialog;
    }

    /**
     * BasicActivity's stack hooks do nothing on this screen.
     */
    @Override
    protected void onStackPush(int activityId) {
    }

    @Override
    protected void onStackPop(int activityId) {
    }

    @Override
    protected void onStackClear(int activityId) {
    }

    /** The loading view over the rows while the bind state loads. */
    class ProgressHelper {
        private final View loadingView;

        ProgressHelper(View loadingView) {
            this.loadingView = loadingView;
        }

        void show() {
            loadingView.setVisibility(View.VISIBLE);
        }

        void hide() {
            loadingView.setVisibility(View.GONE);
        }

        /** Keeps the loading view up and loads the bind state again after delay ms. */
        void hideDelayed(long delay) {
            // Showing first keeps the loading view up through the delay until the reload;
            // AccountSecureRefreshTask is posted on the activity's handler.
            show();
            handler.postDelayed(new AccountSecureRefreshTask(AccountSecureSettingsAty.this), delay);
        }
    }
}
