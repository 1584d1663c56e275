/*
 * Updates the album-cover ImageView that the activity keeps in its imageViews map, keyed by this
 * listener's album name, from a Volley ImageLoader response. The first response for a name creates
 * the view, adds the activity's photo click listener and stores it in the map. Later responses
 * reuse that stored view. A null bitmap shows the default album picture, centred. A loaded bitmap
 * is scaled to fit.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdaren.R;

import java.util.HashMap;

class AlbumCoverImageListener implements ImageLoader.ImageListener {

	/**
	 * Starts as a copy of albumName and is the only key this listener uses in activity.imageViews.
	 */
	private String currentAlbumName;

	final NewPhotoAlbumActivity activity;

	final String albumName;

	AlbumCoverImageListener(NewPhotoAlbumActivity activity, String albumName) {
		this.activity = activity;
		this.albumName = albumName;
		currentAlbumName = this.albumName;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	@Override
	public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {

		Bitmap bitmap = imageContainer.getBitmap();

		// Volley can answer at once with a null bitmap while the load is still pending, so the
		// request stays in volleyRequests until a real bitmap arrives.
		if (bitmap != null) {
			activity.volleyRequests.remove(imageContainer);
		}

		if (activity.imageViews == null) {
			activity.imageViews = new HashMap<String, ImageView>();
		}

		ImageView view = activity.imageViews.get(currentAlbumName);

		if (view == null) {

			view = new ImageView(activity);
			view.setBackgroundColor(Color.TRANSPARENT);

			if (bitmap == null) {
				view.setScaleType(ScaleType.CENTER);
				view.setImageResource(R.drawable.album_default_pic);
			} else {
				view.setScaleType(ScaleType.FIT_CENTER);
				view.setImageBitmap(bitmap);
			}
			view.setOnClickListener(activity.new PhotoClickListener());
			activity.imageViews.put(currentAlbumName, view);

		} else {

			if (bitmap == null) {
				view.setScaleType(ScaleType.CENTER);
				view.setImageResource(R.drawable.album_default_pic);
			} else {
				view.setScaleType(ScaleType.FIT_CENTER);
				view.setImageBitmap(bitmap);
			}

		}

	}
}
