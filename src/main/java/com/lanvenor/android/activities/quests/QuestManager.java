package com.lanvenor.android.activities.quests;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ConnectionClient;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Connection handler for quests. No quest message type is named in the app yet.
 */
public class QuestManager implements MessageReceiver {

	/** The app reports that the user did something quests count (e.g. visited a profile). */
	static final String QUEST_ACTION = "Qa8tZB";
	static final String KEY_ACTION = "Nm3kXA";

	/**
	 * Reports the quest action (e.g. "androidSpotlightUserVisited") to the server; nothing is
	 * sent while not connected.
	 */
	public void trackAction(String action) {
		ConnectionClient connection = KApplication.getInstance().getConnectionManager();
		if (connection != null && connection.isConnected()) {
			connection.send(connection.createMessage(QUEST_ACTION).putString(KEY_ACTION, action));
		}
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
