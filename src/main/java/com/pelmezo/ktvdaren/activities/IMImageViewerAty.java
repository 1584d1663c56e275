/*
 * Shows one conversation's pictures as swipeable pages. initData reads the "url" and "sessionID"
 * extras and asks ConversationMsgHelper for the session's messages through a listener.
 * ImageAdapter feeds the ViewFlow: each page tries the network manager's bitmap lookup first, then
 * a file in the hidden images directory, and otherwise shows the default bitmap and starts a
 * LoadImageTask. pendingViews is shared by those tasks so one url is not fetched twice at once,
 * and the finishing flag keeps a task from touching views once closeActivity has run. onDestroy
 * recycles the cached bitmap for every url in imageUrls and the default bitmap.
 */
package com.pelmezo.ktvdaren.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.im.ConversationMsgHelper;
import com.pelmezo.ktvdaren.model.ViewFlow;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.model.message.PictureMessage;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * \b Name: IMImageViewerAty
 * <p/>
 * \b Description: 图片查看器.
 * <p/>
 */
public class IMImageViewerAty extends AbstractActivity {
    /**
     * Tag for the debug log in showBitmap, which appends "2" to it.
     */
    static final String logTag = IMImageViewerAty.class.getSimpleName();
    ImageAdapter imageAdapter;

    ViewFlow viewFlow;

    private ViewGroup menuBar;

    private TextView pageText;
    private ImageButton backButton;

    private Bitmap defaultBitmap;

    /**
     * Maps a url that a LoadImageTask is fetching to the view that asked for it; while an entry
     * exists, another task for the same url returns null and shows the default bitmap instead of
     * fetching again.
     */
    private Map<String, Object> pendingViews;
    /**
     * Drives the adapter's count and items and lists the urls onDestroy releases; position i here
     * is expected to match imageItems at i, which getImageUrl and the local-file fallback read.
     */
    List<String> imageUrls = new ArrayList<String>();

    String url;


    // IM
    private ConversationMsgHelper imClient = null;

    /**
     * Picture messages of the session; getImageUrl reads the url or file name of the entry at a
     * page position.
     */
    List<PictureMessage> imageItems = new ArrayList<PictureMessage>();

    @Override
    protected void initContentView() {
        setContentView(R.layout.im_image_viewer_aty);
    }

    @Override
    protected void findViews() {
        menuBar = (ViewGroup) findViewById(R.id.menubar_top);
        viewFlow = (ViewFlow) findViewById(R.id.vp_image);
        backButton = (ImageButton) findViewById(R.id.topbar_btn_back);

        TextView title = (TextView) findViewById(R.id.topbar_txt_title);
        title.setText("图片");
        
        pageText = (TextView) findViewById(R.id.tv_page);
    }

    @Override
    protected void closeActivity() {
        // Set before anything else so a LoadImageTask that finishes later leaves its view alone;
        // the listeners are then detached so no tap, page switch or message result reaches the
        // closing screen.
        finishing = true;
        super.closeActivity();
        backButton.setOnClickListener(null);
        viewFlow.setOnItemClickListener(null);

        viewFlow.setOnViewSwitchListener(null);
        if (imClient != null) {
            imClient.setListener(null);
        }
    }

    /**
     * Recycles the shared image cache's bitmap for url, if any, and drops the entry so the cache
     * does not hand out a recycled bitmap.
     */
    private void releaseCachedBitmap(String url) {
        Bitmap bitmap = NetworkManager.getInstance().getImageCache()
                .getBitmap(url);
        if (bitmap != null) {
            bitmap.recycle();
        }
        NetworkManager.getInstance().getImageCache().remove(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear bitmap
        int cnt = imageUrls.size();
        // Every url in imageUrls is released, whether or not its page was ever shown.
        for (int i = 0; i < cnt; ++i) {
            releaseCachedBitmap(imageUrls.get(i));
        }
        if (null != defaultBitmap) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
    }

    @Override
    protected void attachListeners() {
        ImageClickListener imageClickListener = new ImageClickListener();
        backButton.setOnClickListener(imageClickListener);

        viewFlow.setOnItemClickListener(new ImageItemClickListener(this));
        viewFlow.setOnViewSwitchListener(new ImageFlowListener(this));
    }

    @Override
    protected void initData() {
    	
        // getView looks for local copies of pictures in this directory, so it is created up front.
        if (!StoragePaths.hiddenImgsDir.exists()) {
            StoragePaths.hiddenImgsDir.mkdirs();
        }

        pendingViews = new HashMap<String, Object>();
        // Background task threads and the UI thread both read and write the map, so it is wrapped
        // for synchronized access.
        pendingViews = Collections.synchronizedMap(pendingViews);

        menuBar.setVisibility(View.INVISIBLE);

        // Shown while a page's bitmap is missing or loading, and used by showBitmap when a load
        // returns null; onDestroy recycles it.
        defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.album_default_pic);

        url = intent.getStringExtra("url");
        // sessionID falls back to 0 when the extra is absent.
        int sessionID = intent.getIntExtra("sessionID", 0);

        if (null == url) {
            showToast("加载图片失败！");
            closeActivity();
        }

        // 加载图片
        imClient = new ConversationMsgHelper(this);
        imClient.setListener(new ImageListCallback(this));
        imClient.searchMessages(this, 0, sessionID, "",
                Integer.MAX_VALUE);

    }

    // 处理activity的显示和退出动画
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets this screen's enter animation; the call must follow super.onCreate to apply to this
        // launch.
        overridePendingTransition(R.anim.scale_in_500s, R.anim.scale_out_static);
    }

    boolean finishing = false;
    
    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition: no animation for the screen returned to, a
        // scale-out for this one.
        overridePendingTransition(0, R.anim.scale_out_501s);
    }

    private class ImageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Both ids close the viewer, though attachListeners only registers this listener on
            // the back button.
            switch (view.getId()) {
                case R.id.topbar_btn_back:
                    closeActivity();
                    break;

                case R.id.tv_page:
                    closeActivity();
                    break;

                default:
                    break;
            }
        }

    }

    /** A tap on the image shows the top bar, with its back button, or hides it again. */
    void onImageClicked() {
        menuBar.setVisibility(menuBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    void showPageIndicator(int pos, int size) {
        // pos is zero-based, so pos 2 with size 5 reads "3 / 5".
        pageText.setText((pos + 1) + " / " + size);
    }

    static class ViewHolder {
        /**
         * The page view created in getView is itself this ImageView, so the holder and its tagged
         * view are the same object.
         */
        ImageView imageView;
    }

    /**
     * Loads one page's bitmap off the UI thread: params are the page position (an Integer) and its
     * view, and the result goes to showBitmap on the UI thread.
     */
    private class LoadImageTask extends AsyncTask {
        private int position;
        private View view;

        private String url;

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }

        /**
         * Tries the network manager's lookup first; on a miss it fetches only when no task has the
         * url pending, then records the url in pendingViews. A null return makes showBitmap fall
         * back to the default bitmap.
         */
        protected Bitmap loadBitmap(Object[] params) {
            position = (Integer) params[0];
            view = (View) params[1];
            // getImageUrl indexes imageItems directly, so position must lie inside that list.
            url = getImageUrl(position);
            Bitmap bitmap;
            bitmap = NetworkManager.getInstance().getBitmap(url, 0, 0);
            if (bitmap == null) {
                synchronized (this) {
                    if (pendingViews.containsKey(url)) {
                        bitmap = null;
                    } else {
                        bitmap = NetworkManager.getInstance().fetchBitmap(
                                url, 0, 0, true, true);
                        pendingViews.put(url, view);
                    }
                }
            }
            return bitmap;
        }

        @Override
        protected void onCancelled() {
            if (pendingViews != null) {
                // Dropping the entry lets a later task fetch this url.
                pendingViews.remove(url);
            }
        }

        protected void showBitmap(Bitmap bitmap) {
            // url stays null if loadBitmap never ran, so there is nothing to clear.
            if (!TextUtils.isEmpty(url)) {
                pendingViews.remove(url);
            }

            if (null == bitmap) {
                bitmap = defaultBitmap;
            }

            // After closeActivity the views belong to a closing screen, so they are left as they
            // are.
            if (!finishing) {
                ImageView imageView = (ImageView) view;

                Log.d(logTag + "2",
                        "height = " + view.getHeight() + ", width = "
                                + view.getWidth());
                imageView.setImageBitmap(bitmap);
                // 适应图片高度
                applyScaleType((ImageView) view, bitmap);
            }
        }
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return imageUrls.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every page has id 0, so ids cannot tell pages apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder holder;
            // A recycled view keeps its holder and ImageView from first creation; only its bitmap
            // is replaced below.
            if (convertView == null) {
                holder = new ViewHolder();
                String url = imageUrls.get(position);
                view = createImageView(url, null);
                holder.imageView = (ImageView) view;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Bitmap bitmap = NetworkManager.getInstance().getBitmap(
                    imageUrls.get(position), 0, 0);

            // 如果找不到图片,则去手机上找
            if (null == bitmap && position >= 0 && position < imageItems.size()) {
                String imageID = imageItems.get(position) == null ? null
                        : imageItems.get(position).getFileName();
                if (null != imageID) {
                    String imgUrl = StoragePaths.hiddenImgsDir
                            + File.separator + imageID;
                    bitmap = BitmapFactory.decodeFile(imgUrl);
                }
            }

            // flow缓存也没有时, set default bitmap and start a AsyncTask to
            // load image, and display it on view at the same time, for better
            // UE experience.
            if (null == bitmap) {
                // Each call that finds no bitmap starts another task, which later puts the loaded
                // bitmap into this same view.
                holder.imageView.setImageBitmap(defaultBitmap);
                applyScaleType(holder.imageView, defaultBitmap);

                new LoadImageTask().execute(position, view);
            } else {
                holder.imageView.setImageBitmap(bitmap);
                applyScaleType(holder.imageView, bitmap);
            }

            return view;
        }

    }

    /* Helper functions */
    private ImageView createImageView(String url, Bitmap bitmap) {
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // A null bitmap becomes the default one; at creation the view has width 0, so
        // applyScaleType picks CENTER_INSIDE.
        if (bitmap == null) {
            bitmap = defaultBitmap;
        }
        imageView.setImageBitmap(bitmap);
        // fit the image to the view
        applyScaleType(imageView, bitmap);
        return imageView;
    }

    private void applyScaleType(ImageView imageView, Bitmap bitmap) {
        // Small pictures stay at natural size, larger ones are fitted: bitmap 600x800 in a
        // 1080x1920 view gives ratios 0.556 and 0.417, max 0.556 > 0.5, so FIT_CENTER; 300x400
        // gives 0.278 and 0.208, so CENTER_INSIDE. A view not yet laid out (width 0) or a null
        // bitmap also gets CENTER_INSIDE.
        if (imageView.getWidth() == 0 || bitmap == null) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return;
        }
        float wr = (float) bitmap.getWidth() / imageView.getWidth();
        float hr = (float) bitmap.getHeight() / imageView.getHeight();
        float max = Math.max(wr, hr);
        if (max > 0.5f) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    String getImageUrl(int pos) {
        // The message url wins; when it is empty the file name is used, and a bare name like
        // "a.jpg" gets the server path prefixed unless it already starts with it. A null file name
        // is returned as null.
        String imageUrl = imageItems.get(pos).getUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = imageItems.get(pos).getFileName();
            if (imageUrl != null
                    && !imageUrl
                    .startsWith("http://images.example/temp/im/")) {// only a file name: prefix the server path
                imageUrl = "http://images.example/temp/im/" + imageUrl;
            }
        }
        return imageUrl;
    }
}
