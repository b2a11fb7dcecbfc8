package com.lanvenor.android.messaging.snaps;

import com.lanvenor.android.util.CollectionUtils;

/**
 * Why snaps can't be sent in a conversation; stored with the conversation.
 */
public enum SnapError implements CollectionUtils.ProtocolEnum {
	/** The recipient is too young to receive snaps. */
	RECIPIENT_TO_YOUNG("W0kd5A"),
	/** Snaps are switched off for this user. */
	FUNCTION_DISABLED("p7Gx!B");

	private final String protocolName;

	SnapError(String protocolName) {
		this.protocolName = protocolName;
	}

	@Override
	public String getProtocolEnumType() {
		return protocolName;
	}
}
