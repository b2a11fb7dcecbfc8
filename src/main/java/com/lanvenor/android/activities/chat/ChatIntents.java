package com.lanvenor.android.activities.chat;

import android.content.Intent;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.chat.ActivityChannelFragments;

/**
 * Intents into the chat from screens outside it.
 */
public final class ChatIntents {

	private ChatIntents() {
	}

	/**
	 * Opens the chat room of channel (joining it; a crowded one may lead to a sub-channel).
	 */
	public static Intent create(String channel) {
		return ActivityChannelFragments.createIntent(KApplication.getInstance(), channel, true, true);
	}
}
