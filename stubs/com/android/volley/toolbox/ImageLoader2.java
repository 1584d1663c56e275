// Stand-in for the extras of the ImageLoader of the customised Volley fork that the app was built
// with (obfuscated com.android.volley.toolbox.p); the stock loader of the mcxiaoke Volley jar is
// extended, not redefined. Added: a bitmap disk cache behind the memory cache, local files as
// "file://" addresses, a per-request timeout, the public cache key and a fade-in setter.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader2 extends ImageLoader {

    /** Address schemes the loader reads itself. */
    public enum Scheme {
        FILE("file://");

        private final String prefix;

        Scheme(String prefix) {
            this.prefix = prefix;
        }

        /** The path as an address of this scheme, e.g. "/sdcard/a.jpg" as "file:///sdcard/a.jpg". */
        public String wrap(String path) {
            return prefix + (path == null ? "" : path);
        }

        boolean matches(String url) {
            return url != null && url.startsWith(prefix);
        }

        String unwrap(String url) {
            return url.substring(prefix.length());
        }
    }

    private static final int FADE_MILLIS = 200;

    private final ImageCache memoryCache;
    private final DiskCache diskCache;
    /** Cache keys of network loads whose bitmap goes to the disk cache too, with their address. */
    private final Map<String, String> diskWrites = new HashMap<String, String>();
    private int nextTimeoutMs;

    public ImageLoader2(RequestQueue queue, ImageCache memoryCache, DiskCache diskCache) {
        super(queue, memoryCache);
        this.memoryCache = memoryCache;
        this.diskCache = diskCache;
    }

    /** The key under which the memory cache keeps the bitmap of an address at a size. */
    public static String getCacheKey(String url, int maxWidth, int maxHeight) {
        return "#W" + maxWidth + "#H" + maxHeight + "#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url;
    }

    /**
     * As get(url, listener, maxWidth, maxHeight); with cacheEnabled the disk cache is read first
     * and a bitmap from the network is kept there. timeoutMs above 0 replaces the default timeout
     * of the request.
     */
    public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight,
            boolean cacheEnabled, int timeoutMs) {
        if (url == null || url.length() == 0) {
            // the stock loader answers an empty address with an error on the listener; null goes as empty
            return super.get("", listener, maxWidth, maxHeight);
        }
        String cacheKey = getCacheKey(url, maxWidth, maxHeight);
        if (memoryCache.getBitmap(cacheKey) == null) {
            Bitmap bitmap = null;
            if (Scheme.FILE.matches(url)) {
                bitmap = decodeFile(Scheme.FILE.unwrap(url), maxWidth, maxHeight);
            } else if (cacheEnabled && diskCache != null) {
                bitmap = diskCache.get(DiskCache.getKey(url), 0, maxWidth);
            }
            if (bitmap != null) {
                memoryCache.putBitmap(cacheKey, bitmap);
            } else if (cacheEnabled && diskCache != null && !Scheme.FILE.matches(url)) {
                diskWrites.put(cacheKey, url);
            }
        }
        nextTimeoutMs = timeoutMs;
        try {
            return super.get(url, listener, maxWidth, maxHeight);
        } finally {
            nextTimeoutMs = 0;
        }
    }

    /** A null address, as a chat row gives when an avatar can't be found, is answered as an empty one. */
    @Override
    public ImageContainer get(String url, ImageListener listener, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType) {
        return super.get(url == null ? "" : url, listener, maxWidth, maxHeight, scaleType);
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight,
            ImageView.ScaleType scaleType, String cacheKey) {
        Request<Bitmap> request = super.makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
        if (nextTimeoutMs > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(nextTimeoutMs,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        return request;
    }

    @Override
    protected void onGetImageSuccess(String cacheKey, Bitmap response) {
        String url = diskWrites.remove(cacheKey);
        if (url != null && diskCache != null) {
            diskCache.put(DiskCache.getKey(url), response);
        }
        super.onGetImageSuccess(cacheKey, response);
    }

    @Override
    protected void onGetImageError(String cacheKey, com.android.volley.VolleyError error) {
        diskWrites.remove(cacheKey);
        super.onGetImageError(cacheKey, error);
    }

    private static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while ((maxWidth > 0 && bounds.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && bounds.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Shows a loaded drawable with a short fade from transparent: as the image of an ImageView, as
     * the background of any other view.
     */
    public static void setDrawableWithFade(final View view, Drawable drawable) {
        if (view == null) {
            return;
        }
        if (drawable == null) {
            apply(view, null);
            return;
        }
        TransitionDrawable fade = new TransitionDrawable(new Drawable[] {
                new ColorDrawable(Color.TRANSPARENT), drawable });
        fade.setCrossFadeEnabled(true);
        apply(view, fade);
        fade.startTransition(FADE_MILLIS);
    }

    @SuppressWarnings("deprecation")
    private static void apply(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
