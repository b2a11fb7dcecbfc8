package com.lanvenor.android.activities.options;

import com.lanvenor.android.util.CollectionUtils;

/**
 * Whether the server's contact filter lets users who are neither VIPs nor on the contact list
 * ("RIC") write to the user.
 */
public enum ContactFilterFlag implements CollectionUtils.ProtocolEnum {
    TRUE("7Q9o_A"),
    FALSE("XaLFUB");

    private final String protocolName;

    ContactFilterFlag(String protocolName) {
        this.protocolName = protocolName;
    }

    @Override
    public String getProtocolEnumType() {
        return protocolName;
    }
}
