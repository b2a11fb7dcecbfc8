package com.lanvenor.android.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvenor.android.core.BitmapCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL (HTTP) through the application's BitmapCache, off the main thread, and hands
 * each to its DrawableHolder on the main thread.
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	/**
	 * How an image is loaded: decoded no larger than needed for width x height pixels (scaleDown),
	 * cropped to that shape around its centre (centerCrop), kept in the memory cache
	 * (cacheInMemory) and also as a file (cacheToDisk).
	 */
	public static class ImageRequestOptions {
		public boolean cacheInMemory;
		public int width;
		public int height;
		public boolean scaleDown;
		public boolean cacheToDisk;
		public boolean centerCrop;

		public ImageRequestOptions(boolean cacheInMemory, int width, int height, boolean scaleDown) {
			this.cacheInMemory = cacheInMemory;
			this.width = width;
			this.height = height;
			this.scaleDown = scaleDown;
		}
	}

	private final BitmapCache cache;
	private final Resources resources;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService workers = Executors.newFixedThreadPool(2, runnable -> {
		Thread thread = new Thread(runnable, TAG);
		thread.setDaemon(true);
		return thread;
	});

	public ImageLoader(BitmapCache cache, Resources resources) {
		this.cache = cache;
		this.resources = resources;
	}

	/**
	 * Loads the image at url (from the cache when it holds it) and gives it to holder, or null when
	 * it can't be had.
	 */
	public void load(final String url, final DrawableHolder holder, final ImageRequestOptions options) {
		if (url == null || url.isEmpty()) {
			deliver(holder, null);
			return;
		}
		final String key = cacheKey(url, options);
		Bitmap cached = cache.getBitmap(key);
		if (cached != null) {
			deliver(holder, cached);
			return;
		}
		workers.execute(() -> {
			Bitmap bitmap = fetch(url, options);
			if (bitmap != null && (options.cacheInMemory || options.cacheToDisk)) {
				cache.putBitmap(key, bitmap, options.cacheToDisk);
			}
			deliver(holder, bitmap);
		});
	}

	/**
	 * The cache key of url loaded with options: the url itself, and for a cropped image the url
	 * with its size (the same image uncropped is another entry).
	 */
	public static String cacheKey(String url, ImageRequestOptions options) {
		return options.centerCrop ? url + "#" + options.width + "x" + options.height : url;
	}

	private void deliver(final DrawableHolder holder, final Bitmap bitmap) {
		mainHandler.post(() -> holder.setImage(bitmap == null ? null : new BitmapDrawable(resources, bitmap)));
	}

	private static Bitmap fetch(String url, ImageRequestOptions options) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			byte[] data;
			try (InputStream in = connection.getInputStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[16384];
				int n;
				while ((n = in.read(buffer)) > 0) {
					bytes.write(buffer, 0, n);
				}
				data = bytes.toByteArray();
			}
			return decode(data, options);
		} catch (IOException e) {
			Log.w(TAG, "could not load " + url, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] data, ImageRequestOptions options) {
		BitmapFactory.Options decode = new BitmapFactory.Options();
		if (options.scaleDown && options.width > 0 && options.height > 0) {
			decode.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, decode);
			int sample = 1;
			while (decode.outWidth / (sample * 2) >= options.width && decode.outHeight / (sample * 2) >= options.height) {
				sample *= 2;
			}
			decode = new BitmapFactory.Options();
			decode.inSampleSize = sample;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
		if (bitmap == null || !options.centerCrop || options.width <= 0 || options.height <= 0) {
			return bitmap;
		}
		// the largest part of the image with the requested shape, around its centre
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropW = Math.min(w, h * options.width / options.height);
		int cropH = Math.min(h, w * options.height / options.width);
		if (cropW <= 0 || cropH <= 0 || (cropW == w && cropH == h)) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
	}
}
