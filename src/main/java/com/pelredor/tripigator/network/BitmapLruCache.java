/*
 * An LruCache that serves as Volley ImageLoader's memory cache. The loader reads with getBitmap
 * and stores decoded bitmaps with putBitmap. Least recently used entries are evicted once the
 * summed byte count passes the limit.
 */
package com.pelredor.tripigator.network;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache for the image loader, sized in bytes: one eighth of the heap the VM may use.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache
{
	public BitmapLruCache()
	{
		// Example: a 256 MB heap gives a 32 MB cache; Math.min keeps the value in int range before
		// the cast.
		super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
	}

	@Override
	protected int sizeOf(String key, Bitmap value)
	{
		// Counts bytes, the same unit as the limit.
		return value.getByteCount();
	}

	@Override
	public Bitmap getBitmap(String url)
	{
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap)
	{
		put(url, bitmap);
	}
}
