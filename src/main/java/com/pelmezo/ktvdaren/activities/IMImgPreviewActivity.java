/*
 * Previews one picked image and prepares it for sending. initViews turns the intent's data uri
 * into a file path, decodes a sampled bitmap and shows it, closing with RESULT_CANCELED if any
 * step yields null. Send starts SendImageTask, which saves a copy whose long side is at most 1000
 * into the hidden images directory and a thumbnail of at most 200 into the hidden thumbs
 * directory, then returns both names and sizes as RESULT_OK extras. A tap on the image slides the
 * top and bottom bars out or back in; the animating flag drops taps while a slide runs. Cancel,
 * back, no signed-in user and any failed step all end with RESULT_CANCELED.
 */
package com.pelmezo.ktvdaren.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmezo.cropimage.util.BitmapUtil;
import com.pelmezo.cropimage.util.UriUtil;
import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.popup.LoadingDialog;
import com.pelmezo.ktvdarenlib.accounts.AccountManager;
import com.pelmezo.ktvdarenlib.accounts.UserInfoEntity;
import com.pelmezo.ktvdarenlib.config.StoragePaths;
import com.pelmezo.ktvdarenlib.util.ToastUtils;

import java.io.File;

/**
 * One click handler serves the image, send, cancel and back views; onClick picks the action by
 * view id.
 */
public class IMImgPreviewActivity extends BaseAty implements View.OnClickListener{
    private View backButton;
    
    private LinearLayout topBar;
    private Button sendButton;
    
    private LinearLayout bottomBar;
    private Button cancelButton;
    
    private ImageView previewImage;
    
    /**
     * Decoded in initViews and handed to SendImageTask; onDestroy recycles it only when no send is
     * still running.
     */
    private Bitmap previewBitmap;
    
    /**
     * Kept so onDestroy can cancel a send still in progress and dismiss its dialog.
     */
    private SendImageTask sendTask;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_img_preview_activity);
        initViews();
    }
    
    private void initViews() {
        previewImage = (ImageView) findViewById(R.id.im_img_preview_img);
        sendButton = (Button) findViewById(R.id.im_img_preview_bttn_send);
        cancelButton = (Button) findViewById(R.id.im_img_preview_bttn_cancel);
        backButton = findViewById(R.id.im_img_preview_goback);
        topBar = (LinearLayout) findViewById(R.id.im_img_preview_top_bar);
        // These inner views give the slide distance and are hidden by the end listeners after a
        // slide-out.
        topBarHide = topBar.findViewById(R.id.im_img_preview_top_bar_hide);
        
        bottomBar = (LinearLayout) findViewById(R.id.im_img_preview_bottombar);
        bottomBarHide = bottomBar.findViewById(R.id.im_img_preview_bottombar_hide);
        
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        
        Intent intent = getIntent();
        Uri imgUri = intent.getData();
        // The return on success skips the cancellation below, so a missing uri, path or bitmap all
        // end the screen.
        if (imgUri != null) {
            String imgPath = getPathFromUri(imgUri);
            if (imgPath != null) {
                previewBitmap = decodeScaledBitmap(imgPath);
                if (previewBitmap != null) {
                    previewImage.setImageBitmap(previewBitmap);
                    return;
                }
            }
        }
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    public String getPathFromUri(Uri uri) {
        // A null uri gives null without calling UriUtil.
        return uri == null ? null : UriUtil.getPathFromUri(this, uri);
    }
    
    public Bitmap decodeScaledBitmap(String filePath) {
        return BitmapUtil.decodeSampledBitmapFromPath(this, filePath, 1700);
    }
    
    /**
     * True from the start of a slide-out until the next slide-in starts; decides whether a tap on
     * the image shows or hides the bars.
     */
    boolean barsHidden;
    /**
     * Set while a slide runs so taps during it do nothing; only the top bar's end listeners clear
     * it.
     */
    boolean animating;
    View topBarHide;
    View bottomBarHide;
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.im_img_preview_img:
            // When barsHidden is true, showBars slides the bars back in and clears the flag;
            // otherwise hideBars slides them out.
            if (barsHidden) showBars();
            else hideBars();
            break;
        case R.id.im_img_preview_goback:
        case R.id.im_img_preview_bttn_cancel:
            cancelAndFinish();
            break;
        case R.id.im_img_preview_bttn_send: {
            if (previewBitmap == null) {
                cancelAndFinish();
            } else {
                UserInfoEntity user = AccountManager.getInstance().getCurrentUser(this);
                // With no signed-in user the id is 0 and sending is cancelled, since the file name
                // needs the id.
                int user_id = user == null ? 0 : user.getUserid();
                if (user_id == 0) {
                    cancelAndFinish();
                    break;
                }
                String file_name;
                String thumb_name;
                // User 42 at time T gives "42_T.jpg" for the picture and "42_T_thumb" for the
                // thumbnail, which gets no extension here.
                file_name = user_id + "_" + System.currentTimeMillis();
                thumb_name = file_name + "_" + "thumb";
                file_name += ".jpg";
                sendTask = new SendImageTask(previewBitmap, file_name, thumb_name);
                sendTask.send();
                
            }
        } break;
        }
    }
    
    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }
    
    /**
     * Used for back, cancel, a missing bitmap or user, and a failed save.
     */
    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
    
    /**
     * Saves the picture and thumbnail in the background behind a loading dialog; the sizes that
     * compressAndSave stores in the fields are read by onSendResult on the UI thread.
     */
    class SendImageTask extends AsyncTask {
        int fileWidth, fileHeight, thumbWidth, thumbHeight;
        String fileName, thumbName;
        Bitmap source;
        LoadingDialog progressDialog;

        public SendImageTask(Bitmap bitmap, String imgName, String thumbName) {
            source = bitmap;
            fileName = imgName;
            this.thumbName = thumbName;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialog.create(IMImgPreviewActivity.this);
            progressDialog.setMessage("正在准备图片，请稍候...");
            progressDialog.show();
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            // params are not used; compressAndSave reads the fields set in the constructor.
            return compressAndSave((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onSendResult((Boolean) result);
        }
        
        /**
         * Keeps the aspect ratio, bounding the long side by 1000 for the file and 200 for the
         * thumbnail with integer division: 600x1500 gives file 400x1000 and thumb 80x200;
         * 2000x1000 gives file 1000x500 and thumb 200x100. A square goes through the landscape
         * branch. Returns false on a null field or any failed scale or save.
         */
        protected Boolean compressAndSave(Bitmap... params) {
            if (source != null && fileName != null && thumbName != null) {
                int w = source.getWidth();
                int h = source.getHeight();
                if (w < h) {
                    thumbHeight = Math.min(h, 200);
                    thumbWidth = w * thumbHeight / h;
                    fileHeight = Math.min(h, 1000);
                    fileWidth = w * fileHeight / h;
                } else {
                    thumbWidth = Math.min(w, 200);
                    thumbHeight = h * thumbWidth / w;
                    fileWidth = Math.min(w, 1000);
                    fileHeight = h * fileWidth / w;
                }
                // An unchanged height means the long side already fit within 1000, so source is
                // saved as is; otherwise the scaled copy is saved and then recycled, leaving
                // source untouched.
                if (fileHeight != h) {
                    Bitmap bitmap = BitmapUtil.scaleBitmap(source, fileWidth, fileHeight);
                    if (bitmap == null) {
                        return false;
                    }
                    File file = BitmapUtil.saveBitmap(bitmap, StoragePaths.hiddenImgsDir.toString(), fileName);
                    bitmap.recycle();
                    if (file == null) {
                        return false;
                    }
                } else {
                    File file = BitmapUtil.saveBitmap(source, StoragePaths.hiddenImgsDir.toString(), fileName);
                    if (file == null) {
                        return false;
                    }
                }
                // Same rule for the thumbnail: a 150x100 picture keeps height 100, so source
                // itself is saved as the thumbnail.
                if (thumbHeight != h) {
                    Bitmap thumb = BitmapUtil.scaleBitmap(source, thumbWidth, thumbHeight);
                    if (thumb == null) {
                        return false;
                    }
                    File file = BitmapUtil.saveBitmap(thumb, StoragePaths.hiddenThumbsDir.toString(), thumbName);
                    thumb.recycle();
                    if (file == null) {
                        return false;
                    }
                } else {
                    File file = BitmapUtil.saveBitmap(source, StoragePaths.hiddenThumbsDir.toString(), thumbName);
                    if (file == null) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        
        protected void onSendResult(Boolean result) {
            // Runs only when the task was not cancelled; the dialog field is cleared so onDestroy
            // does not dismiss it again.
            progressDialog.dismiss();
            progressDialog = null;
            if (result) {
                Intent intent = new Intent();
                // The caller reads these keys: file and thumb names plus the sizes computed in
                // compressAndSave.
                intent.putExtra("file", fileName);
                intent.putExtra("thumb", thumbName);
                intent.putExtra("file_w", fileWidth);
                intent.putExtra("file_h", fileHeight);
                intent.putExtra("thumb_w", thumbWidth);
                intent.putExtra("thumb_h", thumbHeight);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtils.showShort(IMImgPreviewActivity.this, "发送失败");
                cancelAndFinish();
            }
        }
        
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        void send() {
            // Since Honeycomb plain execute runs tasks one after another on a shared serial
            // executor, so the thread pool is named explicitly; older platforms get plain execute.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                executeOnExecutor(THREAD_POOL_EXECUTOR, new Bitmap[0]);
            } else {
                execute(new Bitmap[0]);
            }
        }
    }
    
    @Override 
    protected void onDestroy() {
        // A task still working keeps reading the bitmap, so it is left to the garbage collector.
        boolean sending = sendTask != null && sendTask.getStatus() != AsyncTask.Status.FINISHED;
        if (sending) {
            // cancel(false) does not interrupt the save but skips onPostExecute, so the dialog is
            // dismissed here instead of in onSendResult.
            sendTask.cancel(false);
            if (sendTask.progressDialog != null) {
                sendTask.progressDialog.dismiss();
                sendTask.progressDialog = null;
            }
        }
        super.onDestroy();
        // The view lets go of the bitmap before it may be recycled.
        previewImage.setImageBitmap(null);
        if (previewBitmap != null && !sending) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }
    
    private void hideBars() {
        // Runs only when no slide is in progress and the bars are shown; the flags are set first
        // so a second tap is ignored.
        if (!animating && !barsHidden) {
            animating = true;
            barsHidden = true;
            // Drops any fill-after offset left by an earlier slide before the new one starts.
            topBar.clearAnimation();
            bottomBar.clearAnimation();
            topBarHide.setVisibility(View.VISIBLE);
            // The slide distance is the hide view's measured height: the top bar moves up by it,
            // the bottom bar down by it, and fillAfter keeps them off screen afterwards.
            int height = topBarHide.getHeight();
            Animation topAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -height);
            topAnim.setDuration(300);
            topAnim.setFillAfter(true);
            // Only the top bar's listener clears animating; both slides last 300 ms, so they end
            // together.
            topAnim.setAnimationListener(new TopBarSlideUpListener(this));
            
            height = bottomBarHide.getHeight();
            TranslateAnimation bottomAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, height);
            bottomAnim.setDuration(300);
            bottomAnim.setFillAfter(true);
            bottomAnim.setAnimationListener(new BottomBarSlideDownListener(this));
            topBar.startAnimation(topAnim);
            bottomBar.startAnimation(bottomAnim);
            
        }
    }
    
    private void showBars() {
        // Reverse of hideBars: the hide views are made visible before measuring, and each bar
        // slides from its hidden offset back to 0 with a linear interpolator.
        if (!animating && barsHidden) {
            animating = true;
            barsHidden = false;
            topBar.clearAnimation();
            bottomBar.clearAnimation();
            topBarHide.setVisibility(View.VISIBLE);
            
            int height = topBarHide.getHeight();
            TranslateAnimation topAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
                    Animation.ABSOLUTE, -height, Animation.ABSOLUTE, 0.0f);
            topAnim.setDuration(300);
            topAnim.setFillAfter(true);
            topAnim.setInterpolator(new LinearInterpolator());
            TranslateAnimation bottomAnim;
            topAnim.setAnimationListener(new TopBarSlideInListener(this));
            bottomBarHide.setVisibility(View.VISIBLE);
            
            height = bottomBarHide.getHeight();
            bottomAnim = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
                    Animation.ABSOLUTE, height, Animation.ABSOLUTE, 0.0f);
            bottomAnim.setDuration(300);
            bottomAnim.setFillAfter(true);
            bottomAnim.setInterpolator(new LinearInterpolator());
            topBar.startAnimation(topAnim);
            bottomBar.startAnimation(bottomAnim);
            
        }
    }

    /** End of the top bar's slide-out: its buttons stop taking touches and taps work again. */
    static class TopBarSlideUpListener implements Animation.AnimationListener {
        /**
         * A static nested class has no outer instance, so the activity is passed in to reach its
         * package-private fields.
         */
        final IMImgPreviewActivity activity;

        TopBarSlideUpListener(IMImgPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // With the slide-out done, the hidden view goes invisible so it takes no touches while
            // off screen.
            activity.topBarHide.setVisibility(View.INVISIBLE);
            activity.animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** End of the bottom bar's slide-out: its buttons stop taking touches. */
    static class BottomBarSlideDownListener implements Animation.AnimationListener {
        final IMImgPreviewActivity activity;

        BottomBarSlideDownListener(IMImgPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            activity.bottomBarHide.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** End of the bars' slide-in: taps work again. */
    static class TopBarSlideInListener implements Animation.AnimationListener {
        final IMImgPreviewActivity activity;

        TopBarSlideInListener(IMImgPreviewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Ends the slide-in, so the next tap on the image can hide the bars again.
            activity.animating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
