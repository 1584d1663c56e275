/*
 * Receives Volley image results for cover downloads; errors are ignored.
 */
package com.pelmezo.ktvdaren.model.live;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class RoomTopImageListener implements ImageLoader.ImageListener {

	final LiveRoomTopView roomTopView;
	
	RoomTopImageListener(LiveRoomTopView view) {
		roomTopView = view;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
	}

	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean immediate) {
		// Volley can report an immediate response with a null bitmap while the download runs. Only
		// a call with a bitmap removes the pending request and adds its url to the image list.
		if (response.getBitmap() != null) {
			roomTopView.requests.remove(response);
			roomTopView.addImageUrl(response.getRequestUrl());
		}
	}

}
