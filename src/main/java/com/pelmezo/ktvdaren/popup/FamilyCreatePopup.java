/*
 * Shows a centered popup that either asks for a family name or only shows a tip, depending on
 * hasFamily, and hands the entered name to onSubmit when the confirm text is tapped. The
 * constructor shows the window at once, then sets the mode and attaches ConfirmClickListener. That
 * listener reads nameEdit and popupWindow directly, so both fields have to stay package-private.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class FamilyCreatePopup extends BasePopup {

	PopupWindow popupWindow;

	private Context context;

	private LayoutInflater inflater;

	private View rootView;

	private TextView confirmText;

	private TextView tipText;
	
	EditText nameEdit;

	/**
	 * Does nothing here; a subclass overrides it to receive the name. The name arrives untrimmed,
	 * and in tip mode it comes from the hidden edit field.
	 */
	public void onSubmit(String name){
		
	}
	
	public FamilyCreatePopup(Context context, boolean hasFamily) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.family_create_ppwindow, null, false);
		popupWindow = new PopupWindow(rootView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		popupWindow.setOutsideTouchable(true);
		setupMode(hasFamily);
		bindListeners();
		popupWindow.setFocusable(true);
		popupWindow.update();
	}

	private void setupMode(boolean hasFamily) {
		tipText = (TextView) rootView.findViewById(R.id.tv_tip);
		nameEdit = (EditText) rootView.findViewById(R.id.et_name_family);
		confirmText = (TextView) rootView.findViewById(R.id.tv_confirm);
		// With a family, the name field and the label "确定" are shown and the tip is hidden;
		// without one, only the tip and the label "知道了..." appear.
		if(hasFamily){
			tipText.setVisibility(View.GONE);
			nameEdit.setVisibility(View.VISIBLE);
			confirmText.setText("确定");
		}else{
			tipText.setVisibility(View.VISIBLE);
			nameEdit.setVisibility(View.GONE);
			confirmText.setText("知道了...");
		}
	}

	private void bindListeners() {
		confirmText.setOnClickListener(new ConfirmClickListener(this));
	}

	@Override
	public void dismiss() {
		popupWindow.dismiss();
	}

}
