package com.lanvenor.android.activities;

/**
 * A screen that can open the conversation with one user (the conversation overview).
 */
public interface ConversationOpener {

	/**
	 * Opens the conversation with the given nick; true when it was opened.
	 */
	boolean openConversation(String conversation);
}
