/*
 * An ImageView that loads its picture either from a URL, through the shared NetworkManager image
 * loader, or from an Owned entity, through a UserService.AvatarLoadTask, with a placeholder
 * listener in between. Every load first cancels the previous request or task. It then records its
 * arguments in fields, so after recycle has cancelled work and cleared the drawable, restore can
 * issue the same load again. resourceTarget and bitmapTarget share the drawable, resourceId and
 * placeholderTarget fields as a small cache, so repeated loads with the same placeholder reuse one
 * listener.
 */
package com.pelmezo.ktvdaren.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelmezo.ktvdaren.R;
import com.pelmezo.ktvdaren.util.BitmapViewHelper;
import com.pelmezo.ktvdarenlib.chat.UserService;
import com.pelmezo.ktvdarenlib.image.ImageSource;
import com.pelmezo.ktvdarenlib.model.message.Owned;
import com.pelmezo.ktvdarenlib.network.ImageViewTarget;
import com.pelmezo.ktvdarenlib.network.NetworkManager;

public class BaseImageView extends ImageView implements com.android.volley.toolbox.BackgroundReleaseAware, BitmapViewHelper.ViewRecyclable {
    private String url;
    /**
     * Cached placeholder listener returned by resourceTarget and bitmapTarget; drawable and
     * resourceId record what it was built from.
     */
    private com.android.volley.toolbox.ImageLoader.ImageListener placeholderTarget;
    private Drawable drawable;
    /**
     * -1 means no resource is cached. It differs from 0, which resourceTarget treats as a request
     * for an empty placeholder.
     */
    private int resourceId = -1;
    private com.android.volley.toolbox.ImageLoader.ImageContainer imageRequest;
    private UserService.AvatarLoadTask loadTask;

    /**
     * Placeholder of the last load; restore reuses it as the listener and does nothing while it is
     * still null.
     */
    private com.android.volley.toolbox.ImageLoader.ImageListener placeholder;
    private int maxWidth = 0;
    private int maxHeight = 0;
    private boolean cacheEnabled;
    private int fadeFlags = 0;
    private Owned imageEntity;
    private boolean releaseBackground = false;
    /**
     * Tells restore which load to repeat: true after an entity load, false after a URL load.
     */
    private boolean fromEntity = false;

    public BaseImageView(Context context) {
        this(context, null);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void loadImage(ImageSource imageSource) {
        loadImageWithResource(imageSource, R.drawable.personalinfo_defaultheadimage_style2);
    }

    public void loadEntity(Owned ent) {
        loadEntityWithResource(ent, R.drawable.personalinfo_defaultheadimage_style2);
    }

    /**
     * A new task is created on each call because cancelLoads has just dropped the previous one.
     */
    public void loadEntityWithTarget(Owned entity, com.android.volley.toolbox.ImageLoader.ImageListener pd) {
        fromEntity = true;
        cancelLoads();
        imageEntity = entity;
        placeholder = pd;
        loadTask = new UserService.AvatarLoadTask(getContext(), imageEntity, placeholder);
        loadTask.executeParallel();
    }

    public void loadEntityWithResource(Owned entity, int resId) {
        fromEntity = true;
        cancelLoads();
        imageEntity = entity;
        placeholder = resourceTarget(resId);
        loadTask = new UserService.AvatarLoadTask(getContext(), imageEntity, placeholder);
        loadTask.executeParallel();
    }

    /**
     * A null source passes a null url on to loadUrl.
     */
    public void loadImageWithResource(ImageSource imageSource, int resId) {
        String url = null;
        if (imageSource != null) {
            url = imageSource.toString();
        }

        loadUrlWithResource(url, resId);
    }

    public void loadUrlWithResource(String url, int resId) {
        // URL loads made through these helpers use no size limit (0, 0), caching on and fade flags
        // 0.
        loadUrl(url, resourceTarget(resId), 0, 0, true, 0);
    }

    public void loadUrlWithBitmap(String url, Bitmap bitmap) {
        loadUrl(url, bitmapTarget(bitmap), 0, 0, true, 0);
    }

    public void loadUrlWithTarget(String url, com.android.volley.toolbox.ImageLoader.ImageListener pd) {
        loadUrl(url, pd, 0, 0, true, 0);
    }

    public void loadUrlWithSize(String url, int resId, int maxWidth, int maxHeight) {
        loadUrl(url, resourceTarget(resId), maxWidth, maxHeight, true, 0);
    }

    /**
     * Cancelling before storing the new arguments keeps a late result for the previous url or
     * entity from replacing this one. The returned container is kept so the next load or recycle
     * can cancel it.
     */
    public void loadUrl(String url, com.android.volley.toolbox.ImageLoader.ImageListener placeholder, int maxWidth, int maxHeight, boolean cacheEnabled,
            int fadeFlags) {
        fromEntity = false;
        cancelLoads();
        this.url = url;
        this.placeholder = placeholder;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.cacheEnabled = cacheEnabled;
        this.fadeFlags = fadeFlags;
        imageRequest = NetworkManager.getInstance().getImageLoader()
                .get(url, placeholder, maxWidth, maxHeight, cacheEnabled, fadeFlags);
    }

    /**
     * Reuses the cached listener when it already wraps the same Bitmap instance; a different
     * bitmap gets a new BitmapDrawable and listener. A null bitmap reuses a cached listener that
     * already has no drawable, and otherwise builds one with a null drawable. Resetting resourceId
     * first makes the next resourceTarget call rebuild instead of returning this bitmap listener.
     */
    private com.android.volley.toolbox.ImageLoader.ImageListener bitmapTarget(Bitmap bitmap) {
        resourceId = -1;
        if (bitmap != null) {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable d = (BitmapDrawable) drawable;
                if (d.getBitmap() != bitmap) {
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    placeholderTarget = drawableTarget(drawable);
                }
            } else {
                drawable = new BitmapDrawable(getResources(), bitmap);
                placeholderTarget = drawableTarget(drawable);
            }
        } else {
            if (placeholderTarget != null && drawable == null) {

            } else {
                drawable = null;
                placeholderTarget = drawableTarget(drawable);
            }
        }

        return placeholderTarget;
    }

    /**
     * Returns the cached listener when resId equals the last one used. For example, two
     * loadUrlWithResource calls with the same resId share one listener and load the drawable only
     * once. A resId of 0 gives a listener with no placeholder drawable.
     */
    private com.android.volley.toolbox.ImageLoader.ImageListener resourceTarget(int resId) {
        if (resourceId != resId) {
            resourceId = resId;
            if (resId != 0) {
                drawable = getResources().getDrawable(resId);
            } else {
                drawable = null;
            }
            placeholderTarget = drawableTarget(drawable);
        }
        return placeholderTarget;
    }

    /**
     * Called before every load and by recycle; the fields are nulled, so a second call does
     * nothing.
     */
    public void cancelLoads() {
        if (imageRequest != null) {
            imageRequest.cancelRequest();
            imageRequest = null;
        }
        if (loadTask != null) {
            loadTask.cancel(false);
            loadTask = null;
        }
    }

    @Override
    public void recycle() {
        // Clearing the drawable drops this view's reference to the picture. The background is
        // dropped only after setShouldReleaseBackgroundRef(true). The load fields are kept, so
        // restore can reload.
        cancelLoads();
        setImageDrawable(null);
        if (releaseBackground) {
            setBackgroundDrawable(null);
        }
    }

    @Override
    public void restore() {
        // Repeats the last load with the stored arguments; a view that never loaded has a null
        // placeholder and stays empty.
        if (placeholder != null) {
            if (!fromEntity) {
                loadUrl(url, placeholder, maxWidth, maxHeight, cacheEnabled, fadeFlags);
            } else {
                loadEntityWithTarget(imageEntity, placeholder);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Only a ViewGroup parent is passed to BitmapViewHelper; a null parent is skipped.
        ViewParent parent = getParent();

        if (parent != null && parent instanceof ViewGroup) {
            BitmapViewHelper.setRefHolderTag((ViewGroup) parent, true);
        }
    }

    @Override
    public void setShouldReleaseBackgroundRef(boolean shouldRelease) {
        releaseBackground = shouldRelease;
    }

    /**
     * Each call wraps a new ImageViewTarget for this view; any reuse happens in resourceTarget and
     * bitmapTarget, not here.
     */
    public com.android.volley.toolbox.ImageLoader.ImageListener drawableTarget(Drawable drawable) {
        return new ImageViewTarget(this, drawable, null);
    }

    public String getUrl() {
        return url;
    }
}
