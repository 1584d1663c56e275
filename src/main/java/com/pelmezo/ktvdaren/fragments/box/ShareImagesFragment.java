/*
 * Shows the device's images in a ListView whose rows each bind four DownloadTask slots, filled by
 * a ShareImagesLoadTask started from onCreateView with the content resolver. The adapter reads
 * shareItems directly, so its row count follows the list's size at each notify. Every tap goes to
 * the host's onItemChanged, and the checkbox flips only if that returns true. Every bind asks
 * onItemSelected for the checked state, and onRefresh clears the checks of rows now on screen.
 */
package com.pelmezo.ktvdaren.fragments.box;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.model.LoadingDataProgress;
import com.pelmezo.ktvdaren.model.ShareImageItemView;
import com.pelmezo.ktvdaren.model.ShareImageItemsView;
import com.pelmezo.ktvdarenlib.model.DownloadTask;
import com.pelmezo.ktvdarenlib.model.song.SongListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's images, four to a row, for picking the ones to share. Picks go to the host activity,
 * which must implement SongListener and decides whether each pick is taken.
 */
public class ShareImagesFragment extends Fragment implements SongListener {

    /**
     * The host activity, cast in onAttach; a host that doesn't implement SongListener fails there
     * with ClassCastException.
     */
    private SongListener listener;

    private ListView listView;

    ImageRowAdapter adapter;

    LoadingDataProgress loadingProgress;

    /**
     * Flat list of images; row r shows indexes 4r to 4r+3.
     */
    List<DownloadTask> shareItems;

    public ShareImagesFragment() {
    }

    /**
     * @param type   未使用
     * @param param2 未使用
     * @return 返回一个新的 ShareImagesFragment 实例
     */
    public static ShareImagesFragment newInstance(int type, String param2) {
        // Both parameters are ignored; the arguments bundle is empty.
        ShareImagesFragment fragment = new ShareImagesFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SongListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_share_images, container, false);

        listView = (ListView) root.findViewById(R.id.listview);
        loadingProgress = (LoadingDataProgress) root.findViewById(R.id.loading);
        loadingProgress.setEnable(true);
        loadingProgress.showLoading("加载数据中", 0);

        // shareItems and adapter must exist before the task runs, because its result handler
        // appends to shareItems and notifies adapter.
        shareItems = new ArrayList<DownloadTask>();
        adapter = new ImageRowAdapter();
        listView.setAdapter(adapter);

        ShareImagesLoadTask task = new ShareImagesLoadTask(this);
        // From Honeycomb on, AsyncTask.execute runs tasks one at a time on a shared serial
        // executor, so the pool executor keeps this load from waiting behind other tasks; older
        // versions already run execute in parallel.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity().getContentResolver());
        } else {
            task.execute(getActivity().getContentResolver());
        }
        return root;
    }

    /**
     * Each row holds up to four images, so a position is a row index.
     */
    class ImageRowAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            // Rounds up: 0 items give 0 rows, 5 give 2, 8 give 2, 9 give 3.
            return (shareItems.size() + 3) / 4;
        }

        @Override
        public Object getItem(int position) {
            return getRowItems(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Always four slots; slots past the end of the list stay null.
         */
        DownloadTask[] getRowItems(int row) {
            DownloadTask[] items = new DownloadTask[4];
            // j walks the row's slots while k walks the list from the row's first index; for row 1
            // of a 6-item list it copies items 4 and 5 and leaves slots 2 and 3 null.
            for (int j = 0, k = row * 4; j < items.length && k < shareItems.size(); j++, k++) {
                items[j] = shareItems.get(k);
            }
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is; its tags, listeners and checks are all reset
            // below, so nothing from the row it showed before carries over.
            ShareImageItemsView itemsView = convertView == null
                    ? (ShareImageItemsView) LayoutInflater.from(getActivity()).inflate(R.layout.share_images_view_item, null)
                    : (ShareImageItemsView) convertView;
            DownloadTask[] items = getRowItems(position);
            itemsView.setItems(items);
            for (int i = 0; i < items.length; i++) {
                ShareImageItemView itemView = itemsView.getItem(i);
                // The tag carries the item to onClick; empty slots get a null tag and no click
                // listener.
                itemView.setTag(items[i]);
                itemView.setOnClickListener(items[i] == null ? null : this);
                // The checked state comes from the host on every bind, so recycled rows show its
                // selection.
                itemsView.setItemChecked(i, items[i] != null && listener.onItemSelected(items[i]));
            }
            return itemsView;
        }

        /**
         * The pick changes only when the host accepts it (it may refuse more than it allows).
         */
        @Override
        public void onClick(View v) {
            ShareImageItemView itemView = (ShareImageItemView) v;
            DownloadTask item = (DownloadTask) itemView.getTag();
            if (item == null) {
                return;
            }
            // The requested state is the opposite of what the view shows now.
            boolean check = !itemView.isChecked();
            if (listener.onItemChanged(item, check)) {
                itemView.setChecked(check);
            }
        }
    }

    @Override
    public boolean onItemChanged(DownloadTask item, boolean add) {
        return false;
    }

    @Override
    public boolean onItemSelected(DownloadTask item) {
        return false;
    }

    /**
     * Unchecks the rows on screen; rows bound later take their state from the host.
     */
    @Override
    public void onRefresh() {
        // Only attached children are visited, and each is cast to a ShareImageItemsView with four
        // slots.
        for (int k = 0; k < listView.getChildCount(); k++) {
            ShareImageItemsView itemsView = (ShareImageItemsView) listView.getChildAt(k);
            for (int j = 0; j < 4; j++) {
                itemsView.setItemChecked(j, false);
            }
        }
    }
}
