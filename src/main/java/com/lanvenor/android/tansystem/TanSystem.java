package com.lanvenor.android.tansystem;

import com.lanvenor.android.KApplication;
import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.MessageReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Answers the server's TAN requests: each one opens TanRequestDialogActivity, which sends the
 * entered TAN back ("wlu_V") under the request's id.
 */
public class TanSystem implements MessageReceiver {

	/**
	 * TAN request: request id, the action to confirm (a TanInfo message) and, optionally, the
	 * action confirmed last.
	 */
	public static final String TAN_REQUEST = "k7VdXA";
	public static final String KEY_REQUEST_ID = "rM3ZAB";
	public static final String KEY_CURRENT_ACTION = "Hc2uJA";
	public static final String KEY_LAST_ACTION = "pW9e!B";

	private static TanSystem instance;

	public static synchronized TanSystem getInstance() {
		if (instance == null) {
			instance = new TanSystem();
		}
		return instance;
	}

	private TanSystem() {
	}

	@Override
	public Collection<String> getReceiveWishes() {
		return Collections.singletonList(TAN_REQUEST);
	}

	@Override
	public void processReceived(ProtocolMessage message) {
		TanInfo current = TanInfo.fromMessage(message.getMessage(KEY_CURRENT_ACTION));
		ProtocolMessage last = message.getMessage(KEY_LAST_ACTION);
		KApplication.getInstance().startActivity(TanRequestDialogActivity.createIntent(message.getString(KEY_REQUEST_ID),
				current, last == null ? null : TanInfo.fromMessage(last)));
	}
}
