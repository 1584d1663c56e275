/*
 * Wraps a single live-room card with a title and a status text, switching between a loading or
 * empty message and the card itself. setItem either hides the card and shows a "no data" message
 * for null, or binds the entry and makes a tap open the live-room screen with that entry. The
 * child views are found in onFinishInflate, which starts in the loading state.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.activities.live.LiveRoomAty;
import com.pelmezo.ktvdaren.util.AppCleanup;
import com.pelmezo.ktvdarenlib.model.live.LiveHomeEntity;

public class MyLiveRoomWrapperItemView extends LinearLayout {

	private MyLiveRoomItemView itemView;

	private TextView loadingText;

	private TextView titleText;

	private ViewGroup container;

	public MyLiveRoomWrapperItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		container = (ViewGroup) findViewById(R.id.layout_data);
		itemView = (MyLiveRoomItemView) findViewById(R.id.item1);
		loadingText = (TextView) findViewById(R.id.tv_loading);
		loadingText.setText("正在加载数据");
		loadingText.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.tv_title);
	}

	public void setItem(LiveHomeEntity r) {
		if (r == null) {
			container.setVisibility(View.GONE);
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText("暂无数据");
			// Removing the listener keeps a tap on the hidden card from opening a stale room.
			itemView.setOnClickListener(null);
		} else {
			container.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.GONE);
			itemView.setItem(r);
			// A new listener per bind captures this entry, so a tap always opens the room
			// currently shown.
			itemView.setOnClickListener(new RoomClickListener(r));
		}
	}

	public void setTitle(String title) {
		this.titleText.setText(title);
	}

	public MyLiveRoomItemView getView() {
		return itemView;
	}

	public void showLoading() {
		loadingText.setText("正在加载数据...");
		loadingText.setVisibility(View.VISIBLE);
		container.setVisibility(View.GONE);
	}

	private class RoomClickListener implements OnClickListener {

		private LiveHomeEntity entity;

		RoomClickListener(LiveHomeEntity enity) {
			this.entity = enity;
		}

		@Override
		public void onClick(View v) {
			// AppCleanup.release runs before the live-room activity starts, which receives the
			// entry under the "extraTopEntity" extra.
			AppCleanup.release();
			Intent intent = new Intent(getContext(), LiveRoomAty.class);
			intent.putExtra("extraTopEntity", this.entity);
			getContext().startActivity(intent);
		}

	}

}
