/*
 * Builds each child view for the header's ViewSwitcher: an ImageView that fills its FrameLayout
 * parent, crops its image to cover the view and has a transparent background.
 */
package com.pelmezo.ktvdaren.model.live;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

class RoomTopImageFactory implements ViewSwitcher.ViewFactory {
	
	final LiveRoomTopView roomTopView;

	RoomTopImageFactory(LiveRoomTopView view) {
		roomTopView = view;
	}
	
	@Override
	public View makeView() {
		ImageView view = new ImageView(roomTopView.context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setBackgroundColor(Color.TRANSPARENT);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return view;
	}

}
