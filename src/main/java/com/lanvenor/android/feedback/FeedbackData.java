package com.lanvenor.android.feedback;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Feature settings the server decides for this user, with the defaults that hold until it sends
 * its own, and the app-start feedback request. A connection handler; no message type in the app
 * is addressed to it yet.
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

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.emptyList();
	}

	/**
	 * Lists no message type yet, so nothing is delivered here.
	 */
	@Override
	public void processReceived(ProtocolMessage message) {
	}
}
