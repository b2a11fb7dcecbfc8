package com.lanvenor.android.messaging.snaps;

import com.lanvenor.android.util.CollectionUtils;

/**
 * The user's answer whether another user may send them snaps.
 */
public enum SnapAnswer implements CollectionUtils.ProtocolEnum {
	Yes("c4Nw8A"),
	No("Hq1zTB");

	private final String protocolName;

	SnapAnswer(String protocolName) {
		this.protocolName = protocolName;
	}

	@Override
	public String getProtocolEnumType() {
		return protocolName;
	}
}
