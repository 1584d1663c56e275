/*
 * Loads the device's external video list off the UI thread and hands it to a ShareVideosFragment.
 * queryVideos reads every MediaStore video row, newest first, into ElapsedRecord objects. It then
 * walks the video thumbnail table and copies each thumbnail path onto the record whose id matches.
 * showVideos runs on the UI thread and appends the records to the fragment's videos list, which
 * the fragment creates, along with its adapter, before starting the task.
 */
package com.pelmezo.ktvdaren.fragments.box;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.pelmezo.ktvdarenlib.model.ElapsedRecord;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

class LoadVideosTask extends AsyncTask<ContentResolver, Void, List<ElapsedRecord>> {

    /**
     * Owning fragment; showVideos updates its loadingProgress, videos and adapter fields.
     */
    final ShareVideosFragment fragment;

    LoadVideosTask(ShareVideosFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected List<ElapsedRecord> doInBackground(ContentResolver... params) {
        // Runs on the AsyncTask worker thread, and only the first ContentResolver passed to
        // execute is used.
        return queryVideos(params);
    }

    @Override
    protected void onPostExecute(List<ElapsedRecord> result) {
        showVideos(result);
    }

    protected List<ElapsedRecord> queryVideos(ContentResolver... params) {
        ContentResolver c = params[0];
        Cursor mCursor = c.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");

        List<ElapsedRecord> infos = null;

        // A null cursor gives null rather than an empty list, and showVideos turns null into a
        // toast. Zero rows give an empty list, which adds nothing and shows no toast.
        if(mCursor == null)
        {
            return null;
        }

        int count  = mCursor.getCount();

        infos = new LinkedList<ElapsedRecord>();

        mCursor.moveToFirst();

        // epochMidnight is local midnight of 1970-01-01, so its millis are an offset added to each
        // DATE_TAKEN. In UTC+8 that offset is -28,800,000 ms.
        Calendar epochMidnight = Calendar.getInstance();
        epochMidnight.set(Calendar.YEAR, 1970);
        epochMidnight.set(Calendar.MONTH, 0);
        epochMidnight.set(Calendar.DAY_OF_MONTH, 1);
        epochMidnight.set(Calendar.HOUR_OF_DAY, 0);
        epochMidnight.set(Calendar.MINUTE, 0);
        epochMidnight.set(Calendar.SECOND, 0);
        epochMidnight.set(Calendar.MILLISECOND, 0);
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider lacks a named
        // column, which aborts the whole load.
        for(int i = 0;i<count;i++)
        {
            String display_name = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DISPLAY_NAME));
            int id = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media._ID));
            int height = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.HEIGHT));
            int width = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.WIDTH));
            long size= mCursor.getLong(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.SIZE));
            String mime_type = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.MIME_TYPE)   );
            long mdatetaken = mCursor.getLong(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DATE_TAKEN)   );
            String maxiSize = mCursor.getString(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DATA)   );
            long duration = mCursor.getLong(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DURATION));

            // ElapsedRecord fields are reused as holders: status holds height, progress holds
            // width, errorMessage holds the MIME type, elapsedMillis holds the duration and path
            // holds the DATA file path.
            ElapsedRecord item = new ElapsedRecord();
            item.setFileName(display_name);
            item.setTaskId(id);
            item.setStatus(height);
            item.setProgress(width);
            item.setTotalBytes(size);
            item.setErrorMessage(mime_type);
            item.setElapsedMillis(duration);
            item.setPath(maxiSize);
            // For example, in UTC+8 a DATE_TAKEN of 1,000,000,000,000 ms is stored as
            // 999,971,200,000.
            item.setDownloadedBytes(epochMidnight.getTimeInMillis() + mdatetaken);
            infos.add(item);

            mCursor.moveToNext();
        }

        mCursor.close();

        //获取小图片列表

        mCursor = c.query(
                MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, null, null, null, null);
        // If the thumbnail query returns null, the records are still returned, just without
        // thumbnail paths.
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
                    MediaStore.Video.Thumbnails.DATA));
            thumbId = mCursor.getInt(mCursor.getColumnIndexOrThrow(
                    MediaStore.Video.Thumbnails.VIDEO_ID));
            // Every record is scanned for each thumbnail row. A video with several thumbnail rows
            // keeps the last one's path, and a video with none keeps its url unchanged.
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

    protected void showVideos(List<ElapsedRecord> result) {
        if (fragment.loadingProgress != null) {
            fragment.loadingProgress.hideLoading();
        }
        if (result != null) {
            // The new records are appended rather than replacing the old ones, so a second run
            // would list each video twice.
            fragment.videos.addAll(result);
            fragment.adapter.notifyDataSetChanged();
        } else {
            // The toast is shown only while the fragment is attached, because getActivity returns
            // null after it is detached.
            if (fragment.isAdded()) {
                ToastUtils.showShort(fragment.getActivity(), "没有数据");
            }
        }
    }
}
