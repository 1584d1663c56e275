/*
 * Text-input popup with a title, a hint and two buttons, shown through ViewPopup and created only
 * through VerifyPopupBuilder. Builder setters fill the popup's fields, and build() inflates the
 * layout, binds the views and focuses the input. After that, show() displays it centred. A button
 * click passes the current input to the listener, whose boolean result decides whether the popup
 * closes; with no listener set, it always closes.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

/**
 * 输入信息弹出框
 * <p>
 * 使用{@link VerifyPopupBuilder}对此弹出框进行设置，调用build()方法后创建弹出框，再调用show()方法显示。<br>
 * 在build()方法调用前弹出框尚未创建，此时调用show()会出现空指针异常。
 */
public class VerifyPopup implements View.OnClickListener {
	private CharSequence titleText = "请输入信息";
	private CharSequence hintText;
	private CharSequence positiveText = "确定";
	private CharSequence negativeText = "取消";

	private Context context;
	private LayoutInflater inflater;
	private View view;
	private ViewPopup popup;

	private TextView titleView;
	private EditText inputView;
	private Button positiveButton;
	private Button negativeButton;

	/**
	 * 不可外部实例化对象
	 */
	private VerifyPopup() {

	}

	private VerifyListener listener;

	/**
	 * 构建弹出框界面
	 */
	private void createView() {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.view = inflater.inflate(R.layout.verify_popup_window, null, false);
		this.view.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		this.popup = new ViewPopup(context, view);

		bindViews();
		// Focus goes to the input as soon as the view is built, before show() is called.
		this.inputView.requestFocus();
	}

	/**
	 * 显示弹出框
	 */
	public void show() {
		popup.show(Gravity.CENTER);
	}

	/**
	 * 绑定控件和设置控件
	 */
	private void bindViews() {
		titleView = (TextView) view
				.findViewById(R.id.verify_popup_window_tvTitle);
		inputView = (EditText) view
				.findViewById(R.id.verify_popup_window_etContent);
		positiveButton = (Button) view
				.findViewById(R.id.verify_popup_window_btnPositive);
		positiveButton.setOnClickListener(this);
		negativeButton = (Button) view
				.findViewById(R.id.verify_popup_window_btnNagative);
		negativeButton.setOnClickListener(this);

		titleView.setText(titleText);
		// hintText has no default, so without setHint the hint is set to null.
		inputView.setHint(hintText);
		positiveButton.setText(positiveText);
		negativeButton.setText(negativeText);
	}

	/**
	 * 输入信息验证弹出框设置监听器
	 * <p>
	 * 当{@link #onPositiveClick(CharSequence)}或
	 * {@link #onNegativeClick(CharSequence)}返回true时，则会销毁此弹出框。<br>
	 * 当{@link #onPositiveClick(CharSequence)}或
	 * {@link #onNegativeClick(CharSequence)}返回false时，则不会销毁此弹出框。
	 * 
	 */
	public static interface VerifyListener {

		/**
		 * 确定按钮处理方法
		 * 
		 * @param text
		 *            输入的内容
		 */
		public boolean onPositiveClick(CharSequence text);

		/**
		 * 取消按钮处理方法
		 * 
		 * @param text
		 *            输入的内容
		 */
		public boolean onNegativeClick(CharSequence text);
	}

	@Override
	public void onClick(View v) {// 处理确定、取消事件
		switch (v.getId()) {
		case R.id.verify_popup_window_btnPositive: {
			// A false return from the listener keeps the popup open with the typed text still in
			// place.
			boolean close = true;// 默认不设置监听器时，为真
			if (listener != null) {// 如果监听器不为空，取监听器的返回值
				// The listener receives the EditText's Editable itself, not a copy; call
				// toString() if the text must survive later edits.
				close = listener.onPositiveClick(inputView.getText());
			}
			if (popup != null) {// 返回值为真时，则关闭弹窗
				if (close) {
					popup.dismiss();
				}
			}
			break;
		}
		case R.id.verify_popup_window_btnNagative: {
			// Cancel follows the same rule: true or no listener closes the popup, false keeps it
			// open.
			boolean close = true;
			if (listener != null) {
				close = listener.onNegativeClick(inputView.getText());
			}
			if (popup != null) {
				if (close) {
					popup.dismiss();
				}
			}
			break;
		}
		}
	}

	/**
	 * 建造者模式对象
	 * <p>
	 * 如果输入信息验证弹出框不满足要求，则可以在此封装
	 * 
	 */
	public static class VerifyPopupBuilder {

		/**
		 * The single instance being configured; each setter writes into it and build() returns it.
		 */
		private VerifyPopup popup;

		public VerifyPopupBuilder(Context context, VerifyListener listener) {
			this.popup = new VerifyPopup();
			this.popup.context = context;
			this.popup.listener = listener;
		}

		/**
		 * 设置标题
		 * 
		 * @param text
		 *            标题内容
		 */
		public VerifyPopupBuilder setTitle(CharSequence text) {
			this.popup.titleText = text;
			return this;
		}

		/**
		 * 设置输入提示内容
		 * 
		 * @param text
		 *            提示内容
		 */
		public VerifyPopupBuilder setHint(CharSequence text) {
			this.popup.hintText = text;
			return this;
		}

		/**
		 * 设置确定按钮的内容
		 * 
		 * @param text
		 *            按钮内容
		 */
		public VerifyPopupBuilder setPositiveText(CharSequence text) {
			this.popup.positiveText = text;
			return this;
		}

		/**
		 * 设置取消按钮的内容
		 * 
		 * @param text
		 *            按钮内容
		 */
		public VerifyPopupBuilder setNegativeText(CharSequence text) {
			this.popup.negativeText = text;
			return this;
		}

		/**
		 * 创建弹窗对象
		 * 
		 * @return 输入信息验证弹窗
		 */
		public VerifyPopup build() {
			// Calling build() twice recreates the view and the ViewPopup on the same instance.
			this.popup.createView();
			return this.popup;
		}

	}

}
