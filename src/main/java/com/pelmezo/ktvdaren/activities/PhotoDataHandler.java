package com.pelmezo.ktvdaren.activities;

import com.pelmezo.ktvdaren.util.ItemCache;
import com.pelmezo.ktvdarenlib.model.PhotoInfo;
import com.pelmezo.ktvdarenlib.util.AbstractTask;

import java.util.ArrayList;

/**
 * A failed parse leaves photoList unchanged, so a null list makes onResponse do nothing.
 */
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
            // The upload dialog is force-dismissed only when tryDismiss returns a non-null value.
            if (activity.uploadDialog != null && activity.uploadDialog.tryDismiss() != null) {
                activity.uploadDialog.forceDismiss();
                activity.uploadDialog.dismiss(Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void onParse(byte[] xmlString) {
        try {
            photoList = activity.parsePhotos(xmlString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTimeout() {
    }
}
