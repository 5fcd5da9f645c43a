/*
 * A process-wide holder of ad images: load downloads a bitmap over HTTP and, when asked, remembers
 * it in an LRU cache keyed by URL.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** The ads' images, downloaded over HTTP and kept in memory by URL. */
class ImageCache {
	private static ImageCache instance;
	/**
	 * The default sizeOf counts entries, so the cache keeps up to 32 bitmaps, whatever their size.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(32);

	static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	/**
	 * The bitmap at that URL, or null for an empty URL or a failed download. With useCache, a
	 * bitmap kept in memory answers, and a downloaded one is kept.
	 */
	Bitmap load(String url, boolean useCache) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		Bitmap bitmap = useCache ? cache.get(url) : null;
		if (bitmap != null) {
			return bitmap;
		}
		try {
			HttpURLConnection connection = RequestSender.open(url);
			try (InputStream in = connection.getInputStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			Log.w("ImageCache", "no image at " + url, e);
			return null;
		}
		// A decode failure gives null and is not cached, so the next call downloads again; with
		// useCache false the cache is neither read nor written.
		if (useCache && bitmap != null) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}
}
