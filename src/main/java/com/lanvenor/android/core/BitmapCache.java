package com.lanvenor.android.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.lanvenor.android.KApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Image cache in two levels: decoded bitmaps in memory (an LRU bounded by an eighth of the heap)
 * and image files in the "images" folder of the app's cache directory.
 */
public class BitmapCache {

	private final LruCache<String, Bitmap> memory;

	public BitmapCache(Context context) {
		int maxKb = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
		memory = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
		directory(context).mkdirs();
	}

	private static File directory(Context context) {
		return new File(context.getCacheDir(), "images");
	}

	/**
	 * The file of key's image in the cache folder.
	 */
	private static File fileOf(Context context, String key) {
		return new File(directory(context), UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
	}

	/**
	 * The image stored under key: from memory, else from its file (which then comes back into
	 * memory); null if there is none.
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = memory.get(key);
		if (bitmap == null) {
			File file = fileOf(KApplication.getInstance(), key);
			if (file.isFile()) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					memory.put(key, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Whether an image is stored under key, in memory or as a file.
	 */
	public boolean contains(String key) {
		return memory.get(key) != null || fileOf(KApplication.getInstance(), key).isFile();
	}

	/**
	 * Stores bitmap under key in memory, and with toDisk also as a file that outlives the memory
	 * level. A null bitmap stores nothing.
	 */
	public void putBitmap(String key, Bitmap bitmap, boolean toDisk) {
		if (bitmap == null) {
			return;
		}
		memory.put(key, bitmap);
		if (toDisk) {
			File file = fileOf(KApplication.getInstance(), key);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				file.delete();
			}
		}
	}

	/**
	 * Drops every cached image, in memory and on disk.
	 */
	public void clear(Context context) {
		memory.evictAll();
		File[] files = directory(context).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Frees the memory level when memory runs low; the files stay, so images reload from disk.
	 */
	public void trimMemory(Context context) {
		memory.evictAll();
	}
}
