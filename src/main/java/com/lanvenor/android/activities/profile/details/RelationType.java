package com.lanvenor.android.activities.profile.details;

import com.lanvenor.android.util.CollectionUtils;

/**
 * A kind of profile detail the server lists for a user (under "f3b!9A", with its text under
 * "8yXNvB"): the relationship status, or what the user is interested in.
 */
public enum RelationType implements CollectionUtils.ProtocolEnum {
	RELATIONSHIP("rS4lpA"),
	INTERESTS("iT9rsB");

	private final String protocolName;

	RelationType(String protocolName) {
		this.protocolName = protocolName;
	}

	@Override
	public String getProtocolEnumType() {
		return protocolName;
	}
}
