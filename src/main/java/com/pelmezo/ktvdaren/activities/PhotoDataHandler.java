/*
 * Loads album items for BasicPhotoActivity. onParse turns the response into a PhotoInfo list
 * through activity.parseAlbumItems. When that list is non-null, onResponse logs it, stores it on
 * the activity, copies it into the shared ItemCache and refreshes an open upload dialog. A parse
 * exception leaves photoList as it was, null on first use, so nothing is applied; timeouts are
 * ignored.
 */
package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.ItemCache;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

import java.util.ArrayList;

class PhotoDataHandler extends AbstractTask {

    private ArrayList<PhotoInfo> photoList;
    final BasicPhotoActivity activity;

    PhotoDataHandler(BasicPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(byte[] xmlString) {

        if (photoList != null) {
            activity.logPhotos(photoList);
            activity.photoList = photoList;
            ItemCache.getInstance().copyExcluding(photoList, null);
            // An open album popup lists the cached items, so it is redrawn and scrolled to its last
            // row (scrollToPosition clamps the position).
            if (activity.uploadDialog != null && activity.uploadDialog.getAdapter() != null) {
                activity.uploadDialog.refresh();
                activity.uploadDialog.scrollToPosition(Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void onParse(byte[] xmlString) {
        try {
            photoList = activity.parseAlbumItems(xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout() {
    }
}
