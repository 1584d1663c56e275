/*
 * Shows the current user's avatar and K-coin balance above a list of pay products fetched with
 * ApiRequests.getProducts(1, 30), with a header row that opens FreeKCoinActivity. Balance and
 * products load through callback objects dispatched under this class's name, and pull-to-refresh
 * runs ChargeRefreshRunnable. Choosing pay type 2 shows an order-progress dialog, blocks the back
 * button and creates an Alipay order through CreateOrderCallback. markChargeStart and
 * checkChargeResult bracket a later balance reload: the first records the balance and the expected
 * amount, and the second compares them with the new balance.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.CircleImageView;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.PayProductItem;
import com.pelmezo.ktvdaren.model.PullToRefreshListView;
import com.pelmezo.ktvdaren.model.TopBarController;
import com.pelmezo.ktvdaren.popup.ChoosePayWayPopup;
import com.pelmezo.ktvdaren.popup.ConfirmPwDialog;
import com.pelmezo.ktvdaren.util.KcoinToast;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.model.PayProductEntity;
import com.pelmezo.ktvdarenlib.network.ApiRequests;

import java.util.List;

public class KCoinChargeAty extends BaseAty implements View.OnClickListener, ChoosePayWayPopup.PayWayListener {

	private int userId;
	private UserInfoEntity userInfo;

	private CircleImageView headerImage;
	
	LoadingDataProgress loadingProgress;

	TextView balanceText;

	PullToRefreshListView listView;
	PayProductAdapter adapter;

	final String TAG = KCoinChargeAty.class.getSimpleName();

	private LinearLayout freeKcoinButton;

	/**
	 * Read directly by the adapter; null shows an empty list.
	 */
	List<PayProductEntity> products;

	/**
	 * Last loaded K-coin balance. The next three fields hold the snapshot taken by markChargeStart
	 * for checkChargeResult.
	 */
	int balance;
	private int balanceBefore;
	private boolean chargePending;
	private int chargeAmount;
	
	/**
	 * False while an order is being created; the back button is ignored until onChargeFinished
	 * resets it.
	 */
	boolean canExit = true;

	/**
	 * Static forwarders let helper callbacks reach loadBalance and the private markChargeStart.
	 */
	static void access$2700(KCoinChargeAty aty, Runnable runnable) {
		aty.loadBalance(runnable);
	}

	static void markChargeStart(KCoinChargeAty aty, int i) {
		aty.markChargeStart(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.kcoin_charge_aty);
		initViews();
	}

	private void initViews() {

		// Assumes a current user is available, because its id and avatar are read immediately.
		userInfo = AccountManager.getInstance().getCurrentUser(this);

		userId = userInfo.getUserid();
		
		loadingProgress = (LoadingDataProgress) this.findViewById(R.id.kcoin_charge_loading);
		loadingProgress.setVisibility(View.GONE);
		if (loadingProgress != null) {
			loadingProgress.setEnable(true);
		}

		if (loadingProgress != null && loadingProgress.isLoadingEnabled()) {
			loadingProgress.showLoading("移动练歌房...", 0);
		}
		
		TopBarController topBar = new TopBarController(this);
		topBar.setTitle("K币充值", null, 0);

		headerImage = (CircleImageView) this.findViewById(R.id.charge_img_header);
		headerImage.loadUrlWithResource(userInfo.getUserhead(),
				R.drawable.personalinfo_defaultheadimage_style2);

		balanceText = (TextView) this.findViewById(R.id.kcoin_charge_balance);
		
		loadBalance(null);

		listView = (PullToRefreshListView) this.findViewById(R.id.kcoin_charge_listview);
		
		View hintView = LayoutInflater.from(this).inflate(
				R.layout.list_header_hint, null);
		hintView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.list_hintview_height)));
		listView.setPullnReleaseHintView(hintView);
		
		ChargeRefreshRunnable task = new ChargeRefreshRunnable(this);
		listView.setTask(task);
		
		// The free-K-coin entry is a list header, so it scrolls with the products. It is inflated
		// against the list so that it keeps its layout params.
		View moreView = LayoutInflater.from(this).inflate(R.layout.kcoincharge_list_item,
				listView, false);
		freeKcoinButton = (LinearLayout) moreView.findViewById(R.id.to_freeKcoin_aty);
		freeKcoinButton.setOnClickListener(this);
		listView.addHeaderView(moreView);
		
		adapter = new PayProductAdapter();
		listView.setAdapter(adapter);
		
		loadProducts();
	}
	
	private void loadProducts() {
		new ProductListCallback(this, ApiRequests.getProducts(1, 30)).dispatch(getClass().getName());
	}
	
	/**
	 * successTask is passed through to KCoinBalanceCallback; it is null when called from
	 * initViews.
	 */
	void loadBalance(Runnable successTask) {
		new KCoinBalanceCallback(this, ApiRequests.getUserPoint(userInfo.getUserid()), successTask).dispatch(getClass().getName());
	}

	public class PayProductAdapter extends BaseAdapter {
		final KCoinChargeAty activity = KCoinChargeAty.this;

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}

		@Override
		public int getCount() {
			return products == null ? 0 : products.size();
		}

		public PayProductEntity getProduct(int position) {
			return products == null ? null : products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PayProductItem view = null;
			// A row is inflated only when nothing is recycled. Each bind attaches a fresh
			// ProductClickListener for that row's current product.
			if (convertView == null) {
				view = (PayProductItem) LayoutInflater.from(KCoinChargeAty.this).inflate(
						R.layout.pay_product_item, parent, false);
			} else {
				view = (PayProductItem) convertView;
			}

			PayProductEntity item = getProduct(position);

			view.setItem(item);
			view.getButton().setOnClickListener(new ProductClickListener(this, item));

			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back finishes the activity only while canExit is true, that is, not during order
		// creation.
		case R.id.topbar_btn_back:
			if (canExit) {
				this.finish();
			}
			break;
		case R.id.to_freeKcoin_aty:
			startActivity(new Intent(this, FreeKCoinActivity.class));
			break;
		}
	}
	
	public void onProductSelected(PayProductEntity product) {
		createOrder(product);
	}
	
	/**
	 * Sends the user id and the product id as a string; the product itself also goes to
	 * CreateOrderCallback.
	 */
	private void createOrder(PayProductEntity product) {
		new CreateOrderCallback(this, ApiRequests.createAlipayOrder(userId,
				String.valueOf(product.getId()), 1, 2), product).dispatch(getClass().getName());
	}

	@Override
	public void onPayWaySelected(PayProductEntity product, int paytype) {
		// Only pay type 2 is handled; other values do nothing. onChargeFinished runs first,
		// dismissing any open dialog before the order progress appears.
		switch (paytype) {
		case 2:
			onChargeFinished();
			showOrderProgress();
			canExit = false;
			onProductSelected(product);
			break;
		}
	}

	private void showOrderProgress() {
		showProgress("订单生成中，请稍候...");
	}
	
	public void onChargeFinished() {
		dismissProgress();
		canExit = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Must run before the balance is reloaded after payment, because checkChargeResult does
	 * nothing unless chargePending was set here.
	 */
	private void markChargeStart(int amount) {
		balanceBefore = balance;
		chargePending = true;
		chargeAmount = amount;
	}

	/**
	 * Clears the pending flag once, then compares. Example: with a balance of 100 before and an
	 * amount of 50, a reloaded balance of 150 shows a charging toast for 50. A balance of 100, or
	 * any before-balance of 0, shows the delay notice with a single dismiss button.
	 */
	final void checkChargeResult() {
		if (chargePending) {
			chargePending = false;

			int b4Charge = balanceBefore;
			balanceBefore = 0;

			int nowBalance = balance;
			if (b4Charge == 0 || nowBalance != (b4Charge + chargeAmount)) {
				ConfirmPwDialog.ConfirmPwBuilder builder = new ConfirmPwDialog.ConfirmPwBuilder(this, null);
				ConfirmPwDialog dialog = builder.setMessage("充值可能存在一定时间的延迟，如果您的K币值没有变化，请尝试过几分钟再查看。")
						.setNegativeText(null).setPositiveText("我知道了").setTitle("温馨提示").build();
				dialog.show();
			} else {
				KcoinToast.show(this, KcoinToast.ToastType.CHARGING, chargeAmount);
			}
		}
	}
}
