/*
 * Applies a tap in the album drop-down to its AlbumDeletePopup and hides the list. Row 0 resets
 * selectedAlbumId to -1 with the home label. Any other row takes the id from PhotoInfo.getHeight
 * and the name from thumbUrl of cache entry position-1. A null cache entry leaves the previous
 * selection and label unchanged.
 */
package com.pelmezo.ktvdaren.popup;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.pelmezo.ktvdaren.util.ItemCache;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final AlbumDeletePopup owner ;

	ItemClickListener(AlbumDeletePopup param) {
		super();
		this.owner = param;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhotoInfo info;
		Log.d("DeleteAlbumPopupWindowLOG", "arg2 = " + position + "  arg3 = " + id);
		if (owner.fileList != null && owner.fileList.getVisibility() == View.VISIBLE) {
			owner.fileList.setVisibility(View.INVISIBLE);
		}
		if (position == 0) {
			owner.selectedAlbumId = -1;
			owner.folderNameText.setText("相册首页");
		} else {
			info = ItemCache.getInstance().get(position-1);
			if(info!=null){
				owner.selectedAlbumId = info.getHeight();
				owner.folderNameText.setText(info.getThumbUrl()==null?"":info.getThumbUrl());
			}			
		}
		
	}

}
