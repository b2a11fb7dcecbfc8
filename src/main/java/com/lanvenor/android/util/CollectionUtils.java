package com.lanvenor.android.util;

import com.lanvenor.clientprotocol.ProtocolData;

/**
 * Helpers for enums that travel in protocol messages under their protocol names.
 */
public final class CollectionUtils {

	/**
	 * An enum constant with the name the protocol uses for it.
	 */
	public interface ProtocolEnum {
		String getProtocolEnumType();
	}

	private CollectionUtils() {
	}

	/**
	 * The constant whose protocol name is stored under key in message, or null when the message
	 * has none or an unknown one.
	 */
	public static <T extends ProtocolEnum> T fromProtocol(T[] values, ProtocolData message, String key) {
		if (message == null) {
			return null;
		}
		String name = message.getString(key);
		for (T value : values) {
			if (value.getProtocolEnumType().equals(name)) {
				return value;
			}
		}
		return null;
	}
}
