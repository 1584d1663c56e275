/*
 * Footer of a friends' news list that shows a loading, failure or no-data message according to a
 * status code, and hands the "view all" text view to callers.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;

public class FriendsLatestNewsBar extends LinearLayout {
	private TextView loadingView;
	private TextView toLookAllView;
	
	public FriendsLatestNewsBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadingView = (TextView) findViewById(R.id.tv_loading);
		toLookAllView = (TextView) findViewById(R.id.tv_to_look_all);
	}
	
	public TextView getToLookAllView() {
		return toLookAllView;
	}
	
	/**
	 * Status 0 shows "data loading", 1 shows "data failed to load" and 3 shows "no data yet"; any
	 * other value except 2 shows the line with no text.
	 */
	public void setStatus(int status) {
		String text = null;
		switch(status) {
		case 0:
			text = "数据正在加载";
			break;
		case 1:
			text = "数据加载失败";
			break;
		case 2:
			text = "";
			break;
		case 3:
			text = "暂无数据";
			break;
		default:
			break;
		}
		// status 2 hides the loading text
		if (status != 2) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.setText(text);
		}
		else if (status == 2) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
