package com.lanvenor.android.data;

import com.lanvenor.android.connection.ProtocolMessage;
import com.lanvenor.android.util.CollectionUtils;

/**
 * A user's gender as the server sends it: under {@link #KEY}, by protocol name.
 */
public enum Gender implements CollectionUtils.ProtocolEnum {
	male("Mq4sWA"),
	female("fE7nkB"),
	unknown("uK0?dA");

	/**
	 * Key of the gender field in user data (login reply, registration request, user entries).
	 */
	public static final String KEY = "gQ5=xB";

	private final String protocolName;

	Gender(String protocolName) {
		this.protocolName = protocolName;
	}

	@Override
	public String getProtocolEnumType() {
		return protocolName;
	}

	/**
	 * The gender message carries, unknown when it has none.
	 */
	public static Gender fromMessage(ProtocolMessage message) {
		Gender gender = message.getEnum(KEY, Gender.class);
		return gender == null ? unknown : gender;
	}
}
