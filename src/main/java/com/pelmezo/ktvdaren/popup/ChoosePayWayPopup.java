/*
 * Shows a centered popup with three buttons for choosing how to pay for one product. The choice is
 * reported to a PayWayListener, which is found only when the Context itself implements that
 * interface.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdarenlib.model.PayProductEntity;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

public class ChoosePayWayPopup implements View.OnClickListener{
	private View root;
	private ViewPopup chooser;
	private TextView bankCardButton;
	private TextView  alipayButton;
	private TextView cancelButton;
	public interface PayWayListener{
		void onPayWaySelected(PayProductEntity product, int payType);
	}
	private PayProductEntity product;
	private PayWayListener listener;
	private Context context;
	public ChoosePayWayPopup(Context context, PayProductEntity product) {
		this.product = product;
		this.context = context;
		// Without a listener the popup is still built and shown, but every click then shows an
		// error toast and closes it.
		if(context instanceof PayWayListener) {
			this.listener = (PayWayListener) context;
		}
		initView();
	}
	/**
	 * Called once from the constructor, so show and dismiss can rely on chooser being set.
	 */
	private void initView(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.choose_pay_way, null);
		chooser = new ViewPopup(context, root);
		bankCardButton = (TextView) root.findViewById(R.id.bank_card_pay);
		bankCardButton.setOnClickListener(this);
		alipayButton = (TextView) root.findViewById(R.id.zhifubao_pay);
		alipayButton.setOnClickListener(this);
		cancelButton = (TextView) root.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if(listener == null) {
			ToastUtils.showShort(context, "\u64cd\u4f5c\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5");
			dismiss();
			return;
		}
		// The bank_card_pay button reports pay type 1 and the zhifubao_pay button reports pay type
		// 2. The listener is called before the popup is dismissed. Cancel only dismisses.
		switch(v.getId()) {
		case R.id.bank_card_pay:
			listener.onPayWaySelected(product, 1);
			dismiss();
			break;
		case R.id.zhifubao_pay:
			listener.onPayWaySelected(product, 2);
			dismiss();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
	public void show(){
		chooser.show(Gravity.CENTER);
	}
	public void dismiss(){
		chooser.dismiss();
	}
}
