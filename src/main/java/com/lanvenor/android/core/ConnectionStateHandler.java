package com.lanvenor.android.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.Startup;
import com.lanvenor.android.activities.login.ActivityLoginAndRegister;
import com.lanvenor.android.activities.login.ActivityLoginAndRegisterReact;
import com.lanvenor.android.activities.login.LoginSession;
import com.lanvenor.android.activities.shop.data.SmileyShopInformationManager;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Arrays;
import java.util.Collection;

/**
 * Connection handler for the server's login answers. A login or registration that went through
 * loads the shop's data of this login. A refused login that no login screen answers (a stored
 * auto-login) stops logging in and opens the login screen, as a start without a stored login does.
 */
public class ConnectionStateHandler implements MessageReceiver {

	private final KApplication app;

	public ConnectionStateHandler(KApplication app) {
		this.app = app;
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Arrays.asList(ConnectionClient.LOGIN_OK, ConnectionClient.REGISTRATION_OK, ConnectionClient.LOGIN_FAILED);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		if (!message.isType(ConnectionClient.LOGIN_FAILED)) {
			SmileyShopInformationManager.getInstance().loadData();
			return;
		}
		Activity current = app.getCurrentActivity();
		if (current instanceof ActivityLoginAndRegister || current instanceof ActivityLoginAndRegisterReact) {
			return;
		}
		LoginSession session = LoginSession.getInstance();
		session.setLoginActive(false);
		session.save(app);
		Intent intent = new Intent(app, Startup.getLoginActivityClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		app.startActivity(intent);
	}
}
