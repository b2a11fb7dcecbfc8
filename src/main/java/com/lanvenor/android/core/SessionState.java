package com.lanvenor.android.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Values that belong to one login session only. clear() is called when a new session begins
 * (after a login or when a registration starts) and drops whatever the previous one left.
 */
public class SessionState {

	private final Map<String, Object> values = new HashMap<>();

	public synchronized void clear() {
		values.clear();
	}
}
