package com.lanvenor.android.feedback;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Feature settings the server decides for this user, with the defaults that hold until it sends
 * its own, and the app-start feedback request. A connection handler for the settings message
 * after a login (session key and photo server).
 */
public class FeedbackData implements MessageReceiver {

	private int feedbackThreshold = 5;
	private long userId;
	private int minAgeForSharing = 16;
	private int minContactShareStatus = 0;
	private boolean facebookLoginEnabled = true;
	private boolean snappingDisabled;
	private boolean adminCallEnabled = true;
	private boolean feedbackDue;
	private boolean prefersFavorites;
	private int paymentLimit = 5000;
	private String priceSortedCategory = "";
	private boolean tagDataDisabled;
	private int[] playStorePrices = {99, 199, 299, 399, 499, 599, 699, 799, 899, 999, 1499, 1999, 2499, 2999, 3999, 4999};
	private String sessionKey = "";
	private String photoServer = "";

	/**
	 * In the settings message after a login (UserSettings.TYPE): the key of this login session,
	 * which the photo server checks, and the address of that server.
	 */
	public static final String KEY_SESSION_KEY = "sN6kyA";
	public static final String KEY_PHOTO_SERVER = "pS9vrB";

	/**
	 * Number of app starts after which the user is asked for feedback.
	 */
	public int getFeedbackThreshold() {
		return feedbackThreshold;
	}

	/**
	 * The logged-in user's id; 0 while unknown.
	 */
	public long getUserId() {
		return userId;
	}

	/**
	 * Age from which shared images may also go to contacts.
	 */
	public int getMinAgeForSharing() {
		return minAgeForSharing;
	}

	/**
	 * User status from which shared images may also go to contacts (as snaps); below it they go
	 * to albums only.
	 */
	public int getMinContactShareStatus() {
		return minContactShareStatus;
	}

	public boolean isFacebookLoginEnabled() {
		return facebookLoginEnabled;
	}

	/**
	 * True when snaps are switched off for this user.
	 */
	public boolean isSnappingDisabled() {
		return snappingDisabled;
	}

	/**
	 * True when users may be reported to an admin (the profile's options offer it).
	 */
	public boolean isAdminCallEnabled() {
		return adminCallEnabled;
	}

	/**
	 * Called by the launcher on every app start: the feedback request is due from the start
	 * that reaches the threshold on.
	 */
	public void onAppStart() {
		feedbackDue = KApplication.getInstance().getFeedbackStartCount() >= feedbackThreshold;
	}

	public boolean isFeedbackDue() {
		return feedbackDue;
	}

	/**
	 * True when the channel list opens on the favourites tab rather than the recommended one.
	 */
	public boolean prefersFavorites() {
		return prefersFavorites;
	}

	/**
	 * The names of the hot spot categories by id, as the hot spot server last named them.
	 */
	public java.util.Map<Integer, String> getHotSpotCategories() {
		return com.lanvenor.android.geohotspots.HotSpotManager.getCategoryNames();
	}

	/**
	 * The highest price in cents the user may pay with real money in one purchase.
	 */
	public int getPaymentLimit() {
		return paymentLimit;
	}

	/**
	 * The name of the shop category whose smileys are listed by price (the others by their sort
	 * index); empty for none.
	 */
	public String getPriceSortedCategory() {
		return priceSortedCategory;
	}

	/**
	 * True when the shop ignores the smileys' search tags.
	 */
	public boolean isTagDataDisabled() {
		return tagDataDisabled;
	}

	/**
	 * The prices in cents the app store offers items at.
	 */
	public int[] getPlayStorePrices() {
		return playStorePrices;
	}

	/**
	 * The key of the current login session (for the photo server); empty before a login.
	 */
	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * The address of the photo server ("http://host:port"), as the login settings name it.
	 */
	public String getPhotoServer() {
		return photoServer;
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(com.lanvenor.android.core.UserSettings.TYPE);
	}

	/**
	 * Takes the session key and photo server of the settings message that follows a login.
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
		if (message.has(KEY_SESSION_KEY)) {
			sessionKey = message.getString(KEY_SESSION_KEY);
		}
		if (message.has(KEY_PHOTO_SERVER)) {
			photoServer = message.getString(KEY_PHOTO_SERVER);
		}
	}
}
