/*
 * Lets a user who signed in through a third-party provider pick one of their existing accounts to
 * bind. The intent supplies the provider, the open id, the access token and a JSON list of
 * accounts. These fill a list that has a countdown header and a confirm footer. Tapping a row
 * selects it, and the first selection also shows a notice dialog. Confirming with a selection
 * hides the countdown and runs a BindAccountCallback3 task with the provider, the open id, and the
 * account's userid and u_state.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.model.BindLegacyAccountItemView;
import com.pelmezo.ktvdarenlib.accounts.AccountLoginTask;
import com.pelmezo.ktvdarenlib.accounts.OAuthBindTask;
import com.pelmezo.ktvdarenlib.model.BindLegacyAccountEntity;
import com.pelmezo.ktvdarenlib.model.SharePlatform;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.List;

public class BindLegacyAccountsAty extends BaseAty
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	String openId;
	String accessToken;
	SharePlatform oauthProvider;
	private List<BindLegacyAccountEntity> accounts;
	private BindLegacyAccountEntity selectedAccount;
	private ListView listView;
	private Button confirmButton;
	TextView countdownText;
	private AccountsAdapter accountsAdapter;
	private OAuthBindTask bindTask;

	private Runnable countdownRunnable = new CountdownRunnable(this);
	AccountLoginTask accountsClient;
	private boolean noticeShown;
	private boolean countdownDone;
	boolean finishing;
	long startTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_legacy_accounts_aty);
		readExtras();
		initViews();
	}

	private void readExtras() {
		Intent intent = getIntent();
		this.oauthProvider = ((SharePlatform) intent
				.getSerializableExtra("oauthProvider"));
		this.openId = intent.getStringExtra("openId");
		this.accessToken = intent.getStringExtra("accessToken");
		// The JSON is parsed with fastjson into entities; if this yields null, getCount reports
		// zero rows.
		this.accounts = com.alibaba.fastjson.JSON.parseArray(intent.getStringExtra("accounts"),
				BindLegacyAccountEntity.class);
	}

	private void initViews() {
		findViewById(R.id.topbar_btn_back).setOnClickListener(this);
		((TextView) findViewById(R.id.topbar_txt_title)).setText("绑定到已有帐号");
		this.listView = ((ListView) findViewById(R.id.listview));
		float density = getResources().getDisplayMetrics().density;
		View head = LayoutInflater.from(this).inflate(
				R.layout.bind_legacy_account_header, this.listView, false);
		this.countdownText = ((TextView) head
				.findViewById(R.id.txt_time_to_go));
		// The header is added before the adapter, so list positions are shifted by one from the
		// account indexes.
		this.listView.addHeaderView(head);

		LinearLayout wrapper = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wrapper.setLayoutParams(params);
		// With attachToRoot set to true, inflate returns wrapper itself, so child 0 is the
		// layout's root, which must be a Button.
		LinearLayout footerLayout = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.button_stroke_pink, wrapper, true);
		this.confirmButton = ((Button) footerLayout.getChildAt(0));
		this.confirmButton.setText("完成");
		this.confirmButton.setOnClickListener(this);
		LinearLayout.LayoutParams buttonParams = (LinearLayout.LayoutParams) this.confirmButton
				.getLayoutParams();
		// Converts 10 dp to pixels; at a density of 2.0 the margin is 20 px.
		buttonParams.topMargin = ((int) (10.0F * density));

		this.listView.addFooterView(footerLayout);
		this.accountsAdapter = new AccountsAdapter();
		this.listView.setAdapter(this.accountsAdapter);
		this.listView.setOnItemClickListener(this);

		startCountdown();
	}

	public void onClick(View view) {
		// Confirm needs a selection; without one, a toast asks the user to choose an account.
		if (view == this.confirmButton) {
			if (this.selectedAccount == null) {
				ToastUtils.showShort(this, "请选择要绑定的账户");
			} else {
				hideCountdown();
				submitBinding();
			}
		} else
			switch (view.getId()) {
			default:
				break;
			case R.id.topbar_btn_back:
				finish();
			}
	}
	@Override
	public void finish() {
		super.finish();
		// hideCountdown still runs after super.finish, because finish only marks the activity for
		// closing.
		hideCountdown();
	}

	private void submitBinding() {
		this.bindTask = new BindAccountCallback3(this, this.oauthProvider,
				this.openId, this.selectedAccount.userid, this.selectedAccount.u_state);
		this.bindTask.execute();
	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Items come from the list's own adapter, which wraps accountsAdapter with the header and
		// footer. Those rows return null and are ignored, so position 1 maps to the first account.
		Object item = this.listView.getAdapter().getItem(position);
		if ((item == null) || (!(item instanceof BindLegacyAccountEntity)))
			return;
		this.selectedAccount = ((BindLegacyAccountEntity) item);
		// Redraws the list so every row recomputes its selected state.
		this.accountsAdapter.notifyDataSetChanged();
		// The notice appears only on the first selection; it warns that binding cannot yet be
		// undone and offers only a dismiss button.
		if (!this.noticeShown) {
			this.noticeShown = true;
			String providerName = this.oauthProvider.getDisplayName();
			new ConfirmPwDialog.ConfirmPwBuilder(this, null)
					.setTitle("温馨提示")
					.setMessage(
							Html.fromHtml("完成绑定后，您可以用当前"
									+ providerName
									+ "登录此帐号。由于暂无解绑功能，请谨慎操作，<font color=\"red\">建议您选择常用的帐号进行绑定</font>。"))
					.setPositiveText(null).setNegativeText("我知道了")
					.setCancelOnOutside(false).build().show();
		}
	}

	private void startCountdown() {
		// Skipped once the countdown has finished; otherwise startTime is recorded and the
		// runnable runs once, right away, on this thread.
		if (!this.countdownDone) {
			this.startTime = System.currentTimeMillis();
			this.countdownRunnable.run();
		}
	}

	private void hideCountdown() {
		// Sets finishing and hides the countdown text; this happens both on confirm and on finish.
		this.finishing = true;
		this.countdownText.setVisibility(View.INVISIBLE);
	}

	class AccountsAdapter extends BaseAdapter {
		AccountsAdapter() {
		}

		public Object getItem(int position) {
			return getAccountAt(position);
		}

		public int getCount() {
			return BindLegacyAccountsAty.this.accounts == null ? 0
					: BindLegacyAccountsAty.this.accounts.size();
		}

		public BindLegacyAccountEntity getAccountAt(int position) {
			return BindLegacyAccountsAty.this.accounts == null ? null
					: (BindLegacyAccountEntity) BindLegacyAccountsAty.this.accounts
							.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			BindLegacyAccountItemView itemView;
			// A recycled view is reused only if it is already an item view; otherwise a new one is
			// inflated.
			if ((convertView != null)
					&& ((convertView instanceof BindLegacyAccountItemView))) {
				itemView = (BindLegacyAccountItemView) convertView;
			} else
				itemView = (BindLegacyAccountItemView) LayoutInflater
						.from(BindLegacyAccountsAty.this).inflate(
								R.layout.bind_legacy_account_item, parent, false);
			itemView.bindItem(getAccountAt(position),
					BindLegacyAccountsAty.this.selectedAccount == getAccountAt(position));
			return itemView;
		}
	}
}
