package com.lanvenor.android.core;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in user's settings, as the server sends them after a login (message NvbEFC) and on
 * request (refresh). Once initialized it receives every NvbEFC itself; the login screens also
 * hand theirs to apply. Values are empty until the first message.
 */
public class UserSettings implements MessageReceiver {

	/**
	 * The settings message and its fields.
	 */
	public static final String TYPE = "NvbEFC";
	public static final String KEY_NICK = "S9+PpB";
	public static final String KEY_ACCOUNT_ID = "kA7cnB";
	/**
	 * The price of a spotlight, as displayed (e.g. "0,99 €").
	 */
	public static final String KEY_SPOTLIGHT_PRICE = "pR5spA";
	/**
	 * List of the names of the features enabled for the user (e.g. "paymentV3").
	 */
	public static final String KEY_FEATURES = "fT3eaC";
	public static final String KEY_CAN_PURCHASE = "cP8urA";
	/**
	 * The screen configuration: the name of the theme (style resource) the screens are drawn
	 * with; absent for the app's own theme.
	 */
	public static final String KEY_SCREEN_CONFIG = "sK2cfB";
	/**
	 * Request (no fields): the server answers with NvbEFC.
	 */
	public static final String REQUEST = "uQ4stB";

	private static UserSettings instance;

	private boolean initialized;
	private String nickname;
	private String accountId;
	private String spotlightPrice = "";
	private Set<String> features = new HashSet<String>();
	private boolean canPurchase;
	private String screenConfig;

	public static synchronized UserSettings getInstance() {
		if (instance == null) {
			instance = new UserSettings();
		}
		return instance;
	}

	/**
	 * Starts receiving the settings messages; later calls do nothing.
	 */
	public synchronized void initialize() {
		if (!initialized) {
			initialized = true;
			KApplication.getInstance().getConnectionManager().addHandler(this);
		}
	}

	/**
	 * Asks the server for the current settings, if connected; they arrive as NvbEFC.
	 */
	public void refresh() {
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		if (connection.isConnected()) {
			connection.send(connection.createMessage(REQUEST));
		}
	}

	/**
	 * Takes the values of a settings message.
	 */
	public synchronized void apply(ProtocolMessage message) {
		nickname = message.getString(KEY_NICK);
		accountId = message.getString(KEY_ACCOUNT_ID);
		spotlightPrice = message.has(KEY_SPOTLIGHT_PRICE) ? message.getString(KEY_SPOTLIGHT_PRICE) : "";
		Set<String> enabled = new HashSet<String>();
		for (Object feature : message.getList(KEY_FEATURES)) {
			enabled.add(String.valueOf(feature));
		}
		features = enabled;
		canPurchase = message.getBoolean(KEY_CAN_PURCHASE);
		screenConfig = message.getString(KEY_SCREEN_CONFIG);
	}

	/**
	 * The nickname the user is logged in with.
	 */
	public synchronized String getNickname() {
		return nickname;
	}

	public synchronized String getAccountId() {
		return accountId;
	}

	public synchronized String getSpotlightPrice() {
		return spotlightPrice;
	}

	public synchronized boolean hasFeature(String feature) {
		return features.contains(feature);
	}

	/**
	 * Whether the user may buy in the app.
	 */
	public synchronized boolean canPurchase() {
		return canPurchase;
	}

	/**
	 * The screen configuration for BaseActivity.createWithLayout, or null.
	 */
	public synchronized String getScreenConfig() {
		return screenConfig;
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(TYPE);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		apply(message);
	}
}
