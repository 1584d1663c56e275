/*
 * Application popup with a tip text and confirm and cancel buttons that appears as soon as it is
 * constructed. The constructor inflates the layout and shows the focusable window centred. It then
 * wires the buttons to ApplyConfirmListener and ApplyCancelListener, which both read the
 * package-visible popupWindow. Subclasses put the confirm action in onApply, which runs before the
 * window closes.
 */
package com.pelmezo.ktvdaren.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class FamilyApplyPopup extends BasePopup {
	
	private Context context;
	private LayoutInflater inflater;
	private View view;
	PopupWindow popupWindow;
	private TextView tipView;
	private Button sureButton;
	private Button cancelButton;

	public FamilyApplyPopup(Context context) {
		this.context = context;
		this.inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		this.view=inflater.inflate(R.layout.family_apply_ppwindow, null, false); 
		
		popupWindow=new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches can close the window, together with
		// setOutsideTouchable below.
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setOutsideTouchable(true);
		
		this.bindViews();
		this.bindListeners();
		popupWindow.setFocusable(true);
		// update() applies the focusable and outside-touch settings to the window, which is
		// already showing.
		popupWindow.update();
	}
	
	private void bindViews(){
		this.tipView = (TextView)view.findViewById(R.id.tv_tip);
		this.sureButton = (Button)view.findViewById(R.id.apply_sure);
		this.cancelButton = (Button)view.findViewById(R.id.apply_cancle);
	}
	
	private void bindListeners(){
		this.sureButton.setOnClickListener(new ApplyConfirmListener(this));
		this.cancelButton.setOnClickListener(new ApplyCancelListener(this));
	}
	
	// 点击确定按钮时调用，子类可重写
	public void onApply(){
		
	}
	@Override
	public void dismiss() {
		popupWindow.dismiss();
	}

}
