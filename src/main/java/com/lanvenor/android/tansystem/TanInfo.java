package com.lanvenor.android.tansystem;

import com.lanvenor.android.connection.ProtocolMessage;

import java.io.Serializable;

/**
 * One action secured by a TAN: which TAN of which block it asks for, the action, and, for an
 * action already confirmed, its date and the TAN code used. Travels as an intent extra.
 */
public class TanInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String KEY_TAN_NUMBER = "Y4bnRA";
	public static final String KEY_BLOCK_NUMBER = "gE6tOB";
	public static final String KEY_ACTION = "Nf3=kA";
	public static final String KEY_DATE = "uQ1zsB";
	public static final String KEY_TAN_CODE = "x5LrWA";

	private final int tanNumber;
	private final int blockNumber;
	private final String action;
	private final String date;
	private final String tanCode;

	public TanInfo(int tanNumber, int blockNumber, String action, String date, String tanCode) {
		this.tanNumber = tanNumber;
		this.blockNumber = blockNumber;
		this.action = action;
		this.date = date;
		this.tanCode = tanCode;
	}

	/**
	 * Reads one action message; missing texts become "".
	 */
	public static TanInfo fromMessage(ProtocolMessage message) {
		return new TanInfo(message.getInt(KEY_TAN_NUMBER), message.getInt(KEY_BLOCK_NUMBER), text(message, KEY_ACTION),
				text(message, KEY_DATE), text(message, KEY_TAN_CODE));
	}

	private static String text(ProtocolMessage message, String key) {
		String value = message.getString(key);
		return value == null ? "" : value;
	}

	public int getTanNumber() {
		return tanNumber;
	}

	public int getBlockNumber() {
		return blockNumber;
	}

	public String getAction() {
		return action;
	}

	public String getDate() {
		return date;
	}

	public String getTanCode() {
		return tanCode;
	}
}
