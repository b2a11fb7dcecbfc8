package com.lanvenor.android.data;

import com.lanvenor.android.util.CollectionUtils;

/**
 * Which of the logged-in user's lists a user is on (the contact manager's tabs). The server names
 * a user's lists under {@link #KEY}, a list of protocol names; a user on none is Unknown.
 */
public enum Origin implements CollectionUtils.ProtocolEnum {
	FriendList("fL3rdA"),
	WatchList("wL8tcB"),
	FotoMeet("fM2tmC"),
	Tutant("tT5ntA"),
	Unknown("uO7kwB");

	/**
	 * Key of the list of origins in a user message.
	 */
	public static final String KEY = "oR4gsB";

	private final String protocolName;

	Origin(String protocolName) {
		this.protocolName = protocolName;
	}

	@Override
	public String getProtocolEnumType() {
		return protocolName;
	}

	/**
	 * The origin with this protocol name, Unknown for any other.
	 */
	public static Origin fromProtocolName(String name) {
		for (Origin origin : values()) {
			if (origin.protocolName.equals(name)) {
				return origin;
			}
		}
		return Unknown;
	}
}
