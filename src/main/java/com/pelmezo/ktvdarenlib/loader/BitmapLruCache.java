/*
 * LruCache that weighs each bitmap by its byte count, rowBytes times height, so 400 bytes per row
 * and 50 rows count as 20000.
 */
package com.pelmezo.ktvdarenlib.loader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
  final BitmapCache owner;

  BitmapLruCache(BitmapCache owner, int cacheSize) {
    super(cacheSize);
    this.owner = owner;
  }

  @Override
  protected int sizeOf(String key, Bitmap value) {
    return bitmapSize(key, value);
  }

  protected int bitmapSize(String key, Bitmap bitmap) {
    return bitmap.getRowBytes() * bitmap.getHeight();
  }
}
