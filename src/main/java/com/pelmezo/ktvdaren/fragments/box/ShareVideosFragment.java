package com.pelmezo.ktvdaren.fragments.box;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.ImageLoader2;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.ShareImageItemView;
import com.pelmezo.ktvdaren.model.VideoItemsView;
import com.pelmezo.ktvdarenlib.config.VideoFormats;
import com.pelmezo.ktvdarenlib.model.DownloadTask;
import com.pelmezo.ktvdarenlib.model.ElapsedRecord;
import com.pelmezo.ktvdarenlib.model.song.SongListener;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows local videos four per row and passes selection to the host activity's SongListener. This
 * class also implements SongListener, but the adapter calls the activity's listener, not these
 * methods.
 */
public class ShareVideosFragment extends Fragment implements AbsListView.OnScrollListener, SongListener {

    private SongListener listener;

    private ListView listView;

    VideoGridAdapter adapter;

    LoadingDataProgress loadingProgress;

    List<ElapsedRecord> videos;

    public ShareVideosFragment() {

    }

    /**
     *  创建 ShareVideosFragment 实例
     *  @param param1 未使用
     *  @param param2 未使用
     *  @return 返回一个新的 ShareVideosFragment 实例
     */

    public static ShareVideosFragment newInstance(String param1, String param2) {
        ShareVideosFragment fragment = new ShareVideosFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
		Called when a fragment is first attached to its activity. onCreate() will be called after this.
		当 Fragment 与 Activity 发生关联时调用
	*/

	@Override
    public void onAttach(Activity activity) {
        // The host activity must implement SongListener, otherwise attaching fails with a
        // ClassCastException.
        super.onAttach(activity);
        try {
            listener = (SongListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
	/*
		使用 LayoutInflater 的 Inflate 方法包装一个布局文件，作为 View 返回
	*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_share_videos, container, false);

        listView = (ListView)root.findViewById(R.id.listview);

        loadingProgress = (LoadingDataProgress)root.findViewById(R.id.loading);
        loadingProgress.setEnable(true);
        loadingProgress.showLoading("加载数据中", 0);

        // videos and adapter must exist before loadVideos(), because the task's result handler
        // adds to videos and notifies adapter.
        videos = new ArrayList<ElapsedRecord>();
        adapter = new VideoGridAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        loadVideos();

        return root;
    }

    private void loadVideos()
    {
        LoadVideosTask task = new LoadVideosTask(this);
        // Above API 10 the task runs on the thread pool, so it does not wait behind other
        // AsyncTasks started with execute().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    getActivity().getContentResolver());
        } else {
            task.execute(getActivity().getContentResolver());
        }
    }

    /**
     * Each list row holds up to four videos, so position is a row index, not a video index.
     */
    class VideoGridAdapter extends BaseAdapter {


        private boolean scrolling = false;

        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
        }

        private class ItemClickListener implements View.OnClickListener
        {

            @Override
            public void onClick(View v) {
                ShareImageItemView imageItem = (ShareImageItemView)v;
                ElapsedRecord tag = (ElapsedRecord)imageItem.getTag();
                if(tag == null)
                {
                    return;
                }

                // Checks run in order: format first, then size. The limit is 200*1024*1024 =
                // 209,715,200 bytes, and a file of exactly that size passes.
                if(VideoFormats.isVideoFile(tag.getFileType()) == false)
                {
                    ToastUtils.showShort(
                            getActivity(),
                            tag.getFileType() + "不支持该格式，请重新选择");
                } else if(tag.getTotalBytes() > 200*1024*1024)
                {
                    ToastUtils.showShort(
                            getActivity(),
                            "视频最大支持200MB，请重新选择");
                } else {
                    // The view's checked state changes only when the listener accepts the change.
                    // Checking one item unchecks every visible item first, so at most one visible
                    // item is checked.
                    if (imageItem.isChecked()) {
                        if (listener.onItemChanged(tag, false)) {
                            imageItem.setChecked(false);
                        }
                    } else {
                        if (listener.onItemChanged(tag, true)) {
                            uncheckAll();
                            imageItem.setChecked(true);
                        }
                    }
                }
            }
        }

        private ItemClickListener clickListener = new ItemClickListener();
        /**
         * Get the data item associated with the specified position
         * in the data set.
         *
         * @param position Position of the item whose data we want within the adapter's
         *                 data set.
         * @return The data at the specified position.
         */
        @Override
        public Object getItem(int position) {
            return getRowItems(position);
        }

        /**
         * Get the row id associated with the specified position in the list.
         *
         * @param position The position of the item within the adapter's data set whose row id we want.
         * @return The id of the item at the specified position.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * How many items are in the data set represented by this Adapter.
         *
         * @return Count of items.
         */
        @Override
        public int getCount() {
            // Rounds up to whole rows: 9 videos give (9+3)/4 = 3 rows, and the last row holds one
            // video.
            return (videos.size() + 3)/4;
        }

        public ElapsedRecord[] getRowItems(int i)
        {
            // Always four slots. Slots past the end of videos stay null, and getView hides them.
            ElapsedRecord[] imageItems = new ElapsedRecord[4];

            int len = videos.size();

            int j = 0;
            int k = i*4;
            while (j < imageItems.length && k<len) {
                imageItems[j] = videos.get(k);
                ++j;
                ++k;
            }

            return imageItems;
        }

        /**
         * Get a View that displays the data at the specified position
         * in the data set.  You can either create a View manually or
         * inflate it from an XML layout file.
         *
         * @param position    The position of the item within the adapter's data set of
         *                    the item whose view we want.
         * @param convertView The old view to reuse, if possible. Note: You should check
         *                    that this view is non-null and of an appropriate type before
         *                    using. If it is not possible to convert this view to display
         *                    the correct data, this method can create a new view.
         * @param parent      The parent that this view will eventually be attached to
         * @return A View corresponding to the data at the specified position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VideoItemsView itemsView;
            if(convertView == null)
            {
                itemsView =(VideoItemsView)LayoutInflater.from(getActivity())
                        .inflate(R.layout.videos_view_item, null);
            }else{
                itemsView = (VideoItemsView)convertView;
            }

            ElapsedRecord[] imageItems = getRowItems(position);

            for(int i = 0;i<imageItems.length;i++)
            {
                ShareImageItemView imageItemView = itemsView.getItem(i);
                if(imageItems[i] == null) {
                    itemsView.setItemVisible(i, false);
                    // A hidden slot loses its click listener, so clicks on the recycled view do
                    // not run the handler with an old tag.
                    imageItemView.setOnClickListener(null);
                    continue;
                }
                itemsView.setItemVisible(i, true);
                imageItemView.setTag(imageItems[i]);
                imageItemView.setOnClickListener(clickListener);

                // The tag on the first child records how the slot was bound. It is 1 when the
                // image was loaded while idle, and 0 when scrolling set an empty path.
                // onScrollStateChanged loads the real image for slots tagged 0.
                if (scrolling == false) {
                    imageItemView.getChildAt(0).setTag(1);
                    if (imageItems[i].getUrl() != null) {
                        itemsView.setItemData(
                                i,
                                ImageLoader2.Scheme.FILE.wrap(imageItems[i].getUrl()),
                                R.drawable.accompany_class_item_default);
                        Log.d("DebugV1",imageItems[i].getUrl());
                    } else
                    {
                        itemsView.setItemData(i,
                                ImageLoader2.Scheme.FILE.wrap(""),
                                R.drawable.accompany_class_item_default);
                    }
                }else{
                    imageItemView.getChildAt(0).setTag(0);
                    itemsView.setItemData(i,
                            ImageLoader2.Scheme.FILE.wrap(""),
                            R.drawable.accompany_class_item_default);
                }

                Log.d(TAG, "scrollState = " + scrolling + ", tag = " + imageItemView.getChildAt(0).getTag());

                // Checked state comes from the listener on every bind, so recycled views show the
                // listener's selection rather than leftover state.
                if(listener.onItemSelected(imageItems[i])) {
                    itemsView.setItemChecked(i, true);
                } else {
                    itemsView.setItemChecked(i, false);
                }
            }

            return itemsView;
        }
    }

    /**
     * Callback method to be invoked while the list view or grid view is being scrolled. If the
     * view is being scrolled, this method will be called before the next frame of the scroll is
     * rendered. In particular, it will be called before any calls to
     * {@link android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)}.
     *
     * @param view        The view whose scroll state is being reported
     * @param scrollState The current scroll state. One of
     *                    {@link #SCROLL_STATE_TOUCH_SCROLL} or {@link #SCROLL_STATE_IDLE}.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch(scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                adapter.setScrolling(false);

                int childCount = view.getChildCount();

                // Only rows on screen are revisited. Every child must be a VideoItemsView whose
                // child count matches its item slots.
                for(int i = 0;i<childCount;i++)
                {
                    VideoItemsView itemsView = (VideoItemsView)view.getChildAt(i);
                    int count = itemsView.getChildCount();
                    for(int j = 0;j<count;j++)
                    {
                        ShareImageItemView imageItemViews = (ShareImageItemView)itemsView.getItem(j);
                        Object obj = imageItemViews.getChildAt(0).getTag();
                        Log.d(TAG, "obj = " + (obj!=null) + ", childCount = " + count);
                        if(obj != null) {
                            int value = (Integer)obj;
                            Log.d(TAG, "obj = " + (obj!=null) + ", tag = " + value);
                            // A slot tagged 0 gets its real image and is retagged 1. A slot tagged
                            // 1 is set to null, so later idle passes skip it until getView binds
                            // it again.
                            if(value == 0) {
                                ElapsedRecord data = (ElapsedRecord)imageItemViews.getTag();
                                if (data.getUrl() != null) {
                                    itemsView.setItemData(
                                            j,
                                            ImageLoader2.Scheme.FILE.wrap(data.getUrl()),
                                            R.drawable.accompany_class_item_default);
                                } else {
                                    itemsView.setItemData(
                                            j,
                                            ImageLoader2.Scheme.FILE.wrap(""),
                                            R.drawable.accompany_class_item_default);
                                }
                                imageItemViews.getChildAt(0).setTag(1);
                            }else
                            {
                                Log.d(TAG, "obj = " + (obj!=null) + ", tag = " + value);
                                imageItemViews.getChildAt(0).setTag(null);
                            }
                        }
                    }
                }

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapter.setScrolling(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setScrolling(true);
                break;
        }
    }

    /**
     * Callback method to be invoked when the list or grid has been scrolled. This will be
     * called after the scroll has completed
     *
     * @param view        The view whose scroll state is being reported
     * @param firstVisibleItem
     * @param visibleItemCount
     * @param totalItemCount
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public boolean onItemChanged(DownloadTask item, boolean add) {
        return false;
    }

    @Override
    public boolean onItemSelected(DownloadTask item) {
        return false;
    }

    @Override
    public void onRefresh() {
        uncheckAll();
    }

    private void uncheckAll()
    {
        // Only rows currently on screen are reset. Rows bound later take their checked state from
        // the listener in getView.
        int listChildCount = listView.getChildCount();
        for(int k = 0;k<listChildCount;k++)
        {
            VideoItemsView itemsView = (VideoItemsView)listView.getChildAt(k);
            int gridChildCount = itemsView.getChildCount();
            for (int j = 0; j < gridChildCount; j++)
            {
                if(itemsView.isItemChecked(j))
                {
                    itemsView.setItemChecked(j, false);
                }
            }
        }
    }

    static final String TAG = "ShareVideosFragment";
}
