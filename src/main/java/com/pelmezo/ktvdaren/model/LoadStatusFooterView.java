/*
 * Footer with three layouts, success, fail and normal, of which setStatus shows exactly one. The
 * footer text, the fail icon and the fail and reload texts are set separately and keep their
 * values while the layouts switch. Until setStatus is first called, visibility comes from the
 * layout file, even though status starts at 2.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class LoadStatusFooterView extends FrameLayout{
	
	// 0 = success, 1 = fail, 2 = normal
	private int status = 2;
	
	private ViewGroup successLayout;
	private ViewGroup failLayout;
	private TextView footerText;
	private ImageView failImage;
	private TextView failText;
	private TextView reloadText;
	private TextView normalText;
	private ViewGroup normalLayout;

	public LoadStatusFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		successLayout = (ViewGroup)findViewById(R.id.layout_load_success);
		failLayout = (ViewGroup)findViewById(R.id.layout_load_fail);
		footerText = (TextView)findViewById(R.id.tv_footer);
		failImage = (ImageView)findViewById(R.id.img_fail_tip);
		failText = (TextView)findViewById(R.id.tv_fail_tip);
		reloadText = (TextView)findViewById(R.id.tv_to_reload);
		normalText = (TextView)findViewById(R.id.tv_normal);
		normalLayout = (ViewGroup)findViewById(R.id.layout_normal);
	}

	/**
	 * Sets the text only; the success layout appears only after setStatus(0).
	 */
	public void setSuccessStatus(final String content){
		footerText.setText(content);
	}
	
	public View getSuccessView(){
		return successLayout;
	}
	
	/**
	 * A failIcon of 0 keeps the image that is already shown.
	 */
	public void setFailTip(final int failIcon, final String tip,final String toDoTip){
		if(failIcon != 0)
			failImage.setImageResource(failIcon);
		failText.setText(tip);
		reloadText.setText(toDoTip);
	}
	
	/**
	 * Exposes the reload text view to callers.
	 */
	public TextView getToDoView(){
		return reloadText;
	}
	
	/**
	 * Hidden layouts are GONE and take no space. Any value other than 0, 1 or 2 changes nothing,
	 * status included.
	 */
	public void setStatus(final int state){
		if(state == 0){
			this.status = 0;
			successLayout.setVisibility(View.VISIBLE);
			failLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.GONE);
		}else if(state == 1){
			this.status = 1;
			successLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
		}else if(state == 2){
			this.status = 2;
			successLayout.setVisibility(View.GONE);
			failLayout.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public int getStatus(){
		return this.status;
	}
}
