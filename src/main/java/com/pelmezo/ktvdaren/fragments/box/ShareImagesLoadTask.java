/*
 * Loads the device's external image list off the UI thread for a ShareImagesFragment. queryImages
 * reads every MediaStore image row, newest first, into DownloadTask objects. It then reads the
 * image thumbnail table and attaches each thumbnail path to the record with the matching image id.
 * showImages runs on the UI thread, hides the fragment's loading indicator, appends the records to
 * its shareItems list and refreshes the adapter, or shows a toast when the first query fails.
 */
package com.pelmezo.ktvdaren.fragments.box;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.pelmezo.ktvdarenlib.model.DownloadTask;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

class ShareImagesLoadTask extends AsyncTask<ContentResolver, Void, List<DownloadTask>> {

    /**
     * Owning fragment; showImages writes to its loadingProgress, shareItems and adapter fields.
     */
    final ShareImagesFragment fragment;

    ShareImagesLoadTask(ShareImagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<DownloadTask> doInBackground(ContentResolver... params) {
        // Runs on a worker thread, and only params[0] is read, so at least one ContentResolver
        // must be passed to execute.
        return queryImages(params);
    }

    @Override
    protected void onPostExecute(List<DownloadTask> results) {
        // Called on the UI thread, which is why view and adapter updates happen in showImages.
        showImages(results);
    }

    protected List<DownloadTask> queryImages(ContentResolver... params) {
        ContentResolver c = params[0];
        Cursor mCursor = c.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        List<DownloadTask> infos = null;

        // A null cursor means the query failed. Returning null, not an empty list, is what makes
        // showImages show its no-data toast.
        if(mCursor == null)
        {
            return null;
        }

        int count  = mCursor.getCount();

        infos = new LinkedList<DownloadTask>();

        // The loop relies on the cursor sitting on row 0 here and on moveToNext after each row.
        // With zero rows the loop never runs.
        mCursor.moveToFirst();

        // Date and time of day are set, so epochMidnight is local midnight of 1970-01-01.
        // Its millis are added to every DATE_TAKEN below; in UTC+8 that adds -8 h =
        // -28,800,000 ms.
        Calendar epochMidnight = Calendar.getInstance();
        epochMidnight.set(Calendar.YEAR, 1970);
        epochMidnight.set(Calendar.MONTH, 0);
        epochMidnight.set(Calendar.DAY_OF_MONTH, 1);
        epochMidnight.set(Calendar.HOUR_OF_DAY, 0);
        epochMidnight.set(Calendar.MINUTE, 0);
        epochMidnight.set(Calendar.SECOND, 0);
        epochMidnight.set(Calendar.MILLISECOND, 0);

        for(int i = 0;i<count;i++)
        {

            String title = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.TITLE));
            int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media._ID));
            int height = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.HEIGHT));
            int width = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.WIDTH));
            String display_name = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DISPLAY_NAME));
            long size= mCursor.getLong(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.SIZE));
            String mime_type = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.MIME_TYPE)   );
            long mdatetaken = mCursor.getLong(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATE_TAKEN)   );
            String maxiSize = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA)   );

            // DownloadTask fields are reused as holders: status holds height, progress holds
            // width, errorMessage holds the MIME type and path holds the DATA file path.
            DownloadTask item = new DownloadTask();
            item.setFileName(display_name);
            item.setTaskId(id);
            item.setStatus(height);
            item.setProgress(width);
            item.setTotalBytes(size);
            item.setErrorMessage(mime_type);
            item.setPath(maxiSize);
            // For example, in UTC+8 a DATE_TAKEN of 1,500,000,000,000 ms becomes
            // 1,499,971,200,000.
            item.setDownloadedBytes(epochMidnight.getTimeInMillis() + mdatetaken);
            infos.add(item);

            mCursor.moveToNext();
        }

        mCursor.close();

        //获取小图片列表

        mCursor = c.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Images.Thumbnails.DATA,
                        MediaStore.Images.Thumbnails.IMAGE_ID,
                }, null, null, null);
        // Only DATA and IMAGE_ID are requested, which are the two columns read below. When this
        // cursor is null, the images come back without thumbnail paths.
        if(mCursor == null)
        {
            return infos;
        }
        count  = mCursor.getCount();
        mCursor.moveToFirst();

        int len = infos.size();
        for(int i = 0;i<count;i++)
        {
            int thumbId;
            final String thumUrl;
            thumUrl = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Thumbnails.DATA));
            thumbId = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Images.Thumbnails.IMAGE_ID));
            // Each thumbnail row is compared with every record. A duplicate IMAGE_ID leaves the
            // last matching path on the record, and images without a thumbnail keep their url
            // unchanged.
            for(int j = 0;j<len;j++)
            {
                if(infos.get(j).getTaskId() == thumbId)
                {
                    infos.get(j).setUrl(thumUrl);
                }
            }
            mCursor.moveToNext();
        }

        mCursor.close();
        return infos;
    }

    protected void showImages(List<DownloadTask> result) {
        if (fragment.loadingProgress != null) {
            fragment.loadingProgress.hideLoading();
        }
        if (result != null) {
            // Logged before appending, so the count is the size of this batch only.
            Log.d("ShareImagesFragment", "list.size = " + result.size());
            fragment.shareItems.addAll(result);
            fragment.adapter.notifyDataSetChanged();
        } else {
            // isAdded guards the toast, because getActivity returns null once the fragment is
            // detached.
            if (fragment.isAdded()) {
                ToastUtils.showShort(fragment.getActivity(), "没有数据");
            }
        }
    }
}
