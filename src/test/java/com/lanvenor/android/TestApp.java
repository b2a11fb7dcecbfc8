package com.lanvenor.android;

import android.content.Context;

import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.connection.ServerEnvironment.ServerConfig;
import com.lanvenor.android.connection.ServerEnvironment.ServerId;

import standin.ChatServer;

/**
 * KApplication as a user who chose the local server finds it: before the app starts, prefs
 * "ServerChoice" select LOCALSERVER at the stand-in chat server's address. That server runs
 * in-process on a free loopback port, a fresh one for each app, or at -Dapp.server=host:port when given.
 */
public class TestApp extends KApplication {

	public static ChatServer server;

	@Override
	public void onCreate() {
		freshProcess();
		String address = System.getProperty("app.server");
		if (address == null) {
			try {
				if (server != null) {
					server.close(); // each test's app gets a fresh server
				}
				server = new ChatServer(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			address = "127.0.0.1:" + server.getPort();
		}
		getSharedPreferences("ServerChoice", Context.MODE_PRIVATE).edit()
				.putInt("Server", ServerId.LOCALSERVER.ordinal())
				.putString("LocalUrl", address)
				.commit();
		super.onCreate();
	}

	/**
	 * Robolectric keeps the app's statics from one test to the next; a new app starts as a new
	 * process would: the previous app's connection is gone and the session is read from prefs again.
	 */
	private static void freshProcess() {
		KApplication previous = KApplication.getInstance();
		if (previous != null && previous.getConnectionManager() != null) {
			previous.getConnectionManager().disconnect();
			ServerConfig.removeListener(previous.getConnectionManager());
		}
		reloadSession();
		setStatic(SmileyShopInformationManager.class, "INSTANCE", null);
		setStatic(SmileyShopInformationManager.class, "isRegistered", false);
		setStatic(com.lanvenor.android.share.upload.ShareUploadService.class, "communication", null);
		com.lanvenor.android.activities.BaseActivity.rootActivityClass = com.lanvenor.android.activities.conversationoverview.ActivityConversationOverviewFragments.class;
		setStatic(com.lanvenor.android.core.UserSettings.class, "instance", null);
	}

	/**
	 * Drops the session held in memory, so the next LoginSession.getInstance() reads it from prefs
	 * as a new process of the app does.
	 */
	public static void reloadSession() {
		setStatic(LoginSession.class, "instance", null);
	}

	private static void setStatic(Class<?> type, String name, Object value) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
