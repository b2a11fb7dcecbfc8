package com.lanvenor.android.util;

import com.lanvenor.android.connection.ProtocolMessage;

import java.util.HashMap;
import java.util.Vector;

/**
 * Reads the key/value list a server answer carries (list "E03ZWA", each entry a key "fFFMuB" and
 * its value "8yXNvB"), e.g. the details of a buy status.
 */
public final class KeyValueParser {

	private KeyValueParser() {
	}

	/**
	 * The pairs of message as a map (a HashMap, so it can be kept in a saved state); empty when
	 * the message has none. A key listed twice keeps its last value.
	 */
	public static HashMap<String, String> parse(ProtocolMessage message) {
		HashMap<String, String> result = new HashMap<>();
		Vector<ProtocolMessage> pairs = message.getList("E03ZWA");
		for (ProtocolMessage pair : pairs) {
			String key = pair.getString("fFFMuB");
			if (key != null) {
				result.put(key, pair.getString("8yXNvB"));
			}
		}
		return result;
	}
}
