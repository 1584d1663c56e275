/*
 * Volley image cache kept in an LRU of bitmaps whose capacity is a share of the maximum heap in
 * bytes, matching the byte-based entry sizes of BitmapLruCache. Null keys are ignored on read,
 * write and remove.
 */
package com.pelmezo.ktvdarenlib.loader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.pelmezo.ktvdarenlib.util.Logger2;

public class BitmapCache implements ImageLoader.ImageCache {
  private LruCache<String, Bitmap> cache;
  private final String tag = this.getClass().getSimpleName();

  public BitmapCache() {
    cache = new BitmapLruCache(this, calculateCacheSize());
  }

  private int calculateCacheSize() {
    long maxMemory = Runtime.getRuntime().maxMemory();
    int cacheSize;
    // Examples: a 32MB heap gives about 3.2MB, exactly 48MB gives 6MB, 64MB gives 8MB and 256MB
    // about 42.7MB.
    if (maxMemory < 48 * 1024 * 1024) {// below 48MB: a tenth of the heap
      cacheSize = (int) (maxMemory / 10);
    } else if (maxMemory >= 128 * 1024 * 1024) {// 128MB and more: a sixth
      cacheSize = (int) (maxMemory / 6);
    } else {// otherwise an eighth
      cacheSize = (int) (maxMemory / 8);
    }
    Logger2.log(tag, "maxMemory:" + maxMemory / 1024 / 1024 + "MB," + "cache size:"
        + cacheSize / 1024 + "KB");
    return cacheSize;
  }

  @Override
  public Bitmap getBitmap(String key) {
    return key != null ? cache.get(key) : null;
  }

  @Override
  public void putBitmap(String key, Bitmap bitmap) {
    if (key != null) {
      cache.put(key, bitmap);
    }
  }

  /** Removes the bitmap from the cache and returns it. */
  public Bitmap removeBitmap(String key) {
    return key != null ? cache.remove(key) : null;
  }

  public void clear() {
    // Empties the cache; the capacity set at construction stays.
    cache.evictAll();
  }

}
