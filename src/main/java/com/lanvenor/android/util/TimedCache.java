package com.lanvenor.android.util;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A map whose entries expire: an entry is gone once ttlMs have passed since it was put.
 */
public class TimedCache<K, V> {

	private static class Entry<V> {
		final V value;
		final long expires;

		Entry(V value, long expires) {
			this.value = value;
			this.expires = expires;
		}
	}

	private final long ttlMs;
	private final Map<K, Entry<V>> entries = new HashMap<>();

	public TimedCache(long ttlMs) {
		this.ttlMs = ttlMs;
	}

	/**
	 * The value stored under key, or null when there is none or it has expired.
	 */
	public synchronized V get(K key) {
		Entry<V> entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.expires <= SystemClock.elapsedRealtime()) {
			entries.remove(key);
			return null;
		}
		return entry.value;
	}

	/**
	 * Stores value under key for ttlMs from now; expired entries are dropped on the way.
	 */
	public synchronized void put(K key, V value) {
		long now = SystemClock.elapsedRealtime();
		for (Iterator<Entry<V>> it = entries.values().iterator(); it.hasNext(); ) {
			if (it.next().expires <= now) {
				it.remove();
			}
		}
		entries.put(key, new Entry<>(value, now + ttlMs));
	}

	public synchronized void remove(K key) {
		entries.remove(key);
	}
}
