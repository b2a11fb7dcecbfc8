package com.lanvenor.android.webview;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares one {@link WebViewController} per account and channel between the screens that show it.
 * Each {@link #register} or successful {@link #get} is paired with one {@link #release}; the last
 * release ends the controller.
 */
public class WebViewManager {

	private static WebViewManager instance;

	private final Map<String, WebViewController> controllers = new HashMap<>();
	private final Map<String, Integer> users = new HashMap<>();

	public static synchronized WebViewManager getInstance() {
		if (instance == null) {
			instance = new WebViewManager();
		}
		return instance;
	}

	private static String key(String accountId, String channel) {
		return accountId + "/" + channel;
	}

	/**
	 * The controller for the account and channel, or null when none is registered.
	 */
	public synchronized WebViewController get(String accountId, String channel) {
		String key = key(accountId, channel);
		WebViewController controller = controllers.get(key);
		if (controller != null) {
			users.put(key, users.get(key) + 1);
		}
		return controller;
	}

	/**
	 * The controller for the account and channel, or null; looking it up is no use of it (no
	 * release follows).
	 */
	public synchronized WebViewController getController(String accountId, String channel) {
		return controllers.get(key(accountId, channel));
	}

	public synchronized void register(WebViewController controller) {
		String key = key(controller.getAccountId(), controller.getChannel());
		controllers.put(key, controller);
		users.put(key, 1);
	}

	public synchronized void release(String accountId, String channel) {
		String key = key(accountId, channel);
		Integer count = users.get(key);
		if (count == null) {
			return;
		}
		if (count > 1) {
			users.put(key, count - 1);
		} else {
			users.remove(key);
			controllers.remove(key).deactivate();
		}
	}
}
