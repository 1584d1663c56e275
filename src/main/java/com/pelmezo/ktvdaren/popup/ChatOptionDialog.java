/*
 * Offers copy, resend and delete actions in a drop-down popup anchored to a view, and forwards
 * each tap to a PopupActionListener. A Builder fills in the context, the callback and pixel
 * offsets from dimension resources. build then inflates the layout and wires the three labels.
 * show works only on a built instance, since the window does not exist before initPopup. Whether a
 * tap closes the popup depends on the callback's return value.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class ChatOptionDialog implements OnClickListener {

	private View menuView;
	private PopupWindow popupWindow;

	private Context context;
	private PopupActionListener callback;
	private int offsetX;
	private int offsetY;

	private TextView copyText;
	private TextView resendText;
	private TextView deleteText;

	private CharSequence copyLabel = "复制";
	private CharSequence resendLabel = "重发";
	private CharSequence deleteLabel = "删除";

	private ChatOptionDialog() {
		super();
	}

	/**
	 * Creates a focusable window sized to its content. A background drawable is set because older
	 * platform versions need one for an outside touch to dismiss a PopupWindow.
	 */
	private void initPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuView = layoutInflater.inflate(R.layout.conversation_cmd_pop_win, null);
		popupWindow = new PopupWindow(menuView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.setOutsideTouchable(true);
		bindViews();
		popupWindow.setFocusable(true);
	}

	private void bindViews() {
		copyText = (TextView) menuView.findViewById(R.id.tv_copy);
		resendText = (TextView) menuView.findViewById(R.id.tv_resend);
		deleteText = (TextView) menuView.findViewById(R.id.tv_delete);

		copyText.setText(copyLabel);
		resendText.setText(resendLabel);
		deleteText.setText(deleteLabel);

		copyText.setOnClickListener(this);
		resendText.setOnClickListener(this);
		deleteText.setOnClickListener(this);
	}

	public void show(View v) {
		popupWindow.showAsDropDown(v, offsetX, offsetY);
		popupWindow.update();
	}

	@Override
	public void onClick(View v) {
		// Starts as true, so the popup closes when no callback is set or the id is unknown; a
		// callback that returns false keeps it open.
		boolean handled = true;
		switch (v.getId()) {
			case R.id.tv_copy:
				if(callback!=null){
					handled = callback.onCopy();
				}
				break;
			case R.id.tv_resend:
				if(callback!=null){
					handled = callback.onResend();
				}
				break;
			case R.id.tv_delete:
				if(callback!=null){
					handled = callback.onDelete();
				}
				break;
			default:
				break;
		}
		if(handled){
			popupWindow.dismiss();
		}			
	}

	public interface PopupActionListener {		
		boolean onCopy();
		
		boolean onResend();

		boolean onDelete();
	}

	public static class Builder {
		private ChatOptionDialog popup;

		public Builder(Context ctx, PopupActionListener callback) {
			super();
			popup = new ChatOptionDialog();
			popup.context = ctx;
			popup.callback = callback;
			// getDimension returns pixels as a float, and the cast truncates it, so 12.75 px
			// becomes 12.
			popup.offsetX = (int) ctx.getResources().getDimension(R.dimen.popwin_to_anchor_off_x);
			popup.offsetY = (int) ctx.getResources().getDimension(R.dimen.popwin_to_anchor_off_y);
		}

		public ChatOptionDialog build() {
			popup.initPopup();
			return popup;
		}
	}
}
