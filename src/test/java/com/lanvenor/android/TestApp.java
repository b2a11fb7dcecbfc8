package com.lanvenor.android;

import android.content.Context;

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
}
