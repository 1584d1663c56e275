/*
 * Serves as Volley's in-memory ImageCache, holding decoded bitmaps in an LruCache whose limit and
 * entry sizes are both counted in bytes; remove and clear let other code drop entries.
 */
package com.pelmezo.ktvdarenlib.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The memory tier of the image loader: bitmaps by cache key, the least recently used going first
 * once they take more than an eighth of the memory the app may use.
 */
public class MemoryImageCache implements ImageLoader.ImageCache {

	private final LruCache<String, Bitmap> cache;

	public MemoryImageCache() {
		// Example: a maxMemory of 256 MiB gives a 32 MiB budget. The min keeps the int cast from
		// overflowing when maxMemory is huge, such as Long.MAX_VALUE when there is no limit.
		int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Counted in bytes to match the budget: a 100×100 ARGB_8888 bitmap has 400 row
				// bytes and counts as 40000.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String key) {
		// LruCache rejects null keys, so a null key is answered as a miss instead.
		return key == null ? null : cache.get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public void remove(String key) {
		if (key != null) {
			cache.remove(key);
		}
	}

	public void clear() {
		cache.evictAll();
	}
}
