/*
 * Popup listing the albums a photo can move to, tied to the photo-album activity through the
 * action listener. Item clicks read the target from the activity's movableAlbums. A click calls
 * movePhoto only when the target id differs from the current album. The add entry opens an
 * album-name input dialog. Dismissal clears the activity's moveDialog, and getArrowOffset lines
 * the popup arrow up under moveSetView.
 */
package com.pelmezo.ktvdaren.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.AlbumPopupBase;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;

import java.util.List;

class AlbumSpinnerCallback extends AlbumPopupBase {

	final NewPhotoAlbumActivity.ActionClickListener listener;

	AlbumSpinnerCallback(NewPhotoAlbumActivity.ActionClickListener listener, Context context, boolean hasCreator, final List<PhotoInfo> albums) {
		super(context, hasCreator, albums);
		this.listener = listener;
	}

	@Override
	public void onAddAlbum() {
		new AlbumNameInputCallback(this, listener.activity);
	}

	@Override
	public void onDismissed() {
		// With moveDialog null, AlbumListCallback.onResponse no longer pushes album lists into
		// this popup.
		listener.activity.moveDialog = null;
	}

	@Override
	public void onItemClick(int index, boolean mode) {
		// In mode true, row 0 moves the photo to album id 0 and the other rows are shifted by one,
		// so index 3 reads movableAlbums.get(2).
		if (mode) {
			if (index == 0) {
				int currentAlbumId = listener.activity.getCurrentAlbumId();
				listener.activity.movePhoto(currentAlbumId, 0, listener.activity.currentItem);
				dismiss();
			} else {
				Log.d("DATA", "mAlbumList.size() = " + listener.activity.movableAlbums.size());
				PhotoInfo albumInfo = listener.activity.movableAlbums.get(index - 1);

				// A null entry leaves the popup open, as no dismiss is reached.
				if (albumInfo != null) {
					// The destination album id is read from getHeight.
					int destinationId = albumInfo.getHeight();
					int currentAlbumId = listener.activity.getCurrentAlbumId();

					if (currentAlbumId != destinationId) {
						listener.activity.movePhoto(currentAlbumId, destinationId, listener.activity.currentItem);
					}

					dismiss();
				}
			}
		} else {

			PhotoInfo albumInfo = listener.activity.movableAlbums.get(index);

			if (albumInfo != null) {
				int destinationId = albumInfo.getHeight();

				int currentAlbumId = listener.activity.getCurrentAlbumId();

				if (currentAlbumId != destinationId) {
					listener.activity.movePhoto(currentAlbumId, destinationId, listener.activity.currentItem);
				}

				dismiss();
			}
		}
	}

	@Override
	public int getArrowOffset() {
		int offset = 0;
		// Returns 0 until moveSetView exists.
		if (listener.activity.moveSetView != null) {
			Bitmap triangleBitmap = BitmapFactory.decodeResource(listener.activity.getResources(), R.drawable.new_album_triangle);
			// This is the full width; it is halved in the formula below.
			int triangleWidth = triangleBitmap.getWidth();
			// Centre of moveSetView minus half the triangle width minus 45 * density / 1.5. For
			// example, left 100, width 80, triangle 20 and density 1.5 give 100 + 40 - 10 - 45 =
			// 85.
			offset = (int) (listener.activity.moveSetView.getLeft() + (double) listener.activity.moveSetView.getWidth() / 2 - (double) triangleWidth / 2 - 45
					* listener.activity.getResources().getDisplayMetrics().density / 1.5);
		}

		return offset;
	}
}
