package com.lanvenor.android.activities.options;

import com.lanvenor.android.util.CollectionUtils;

/**
 * Whether the server tells the user about a change of the server (the change-server notice).
 */
public enum NotificationFlag implements CollectionUtils.ProtocolEnum {
    TRUE("7Q9o_A"),
    FALSE("XaLFUB");

    private final String protocolName;

    NotificationFlag(String protocolName) {
        this.protocolName = protocolName;
    }

    @Override
    public String getProtocolEnumType() {
        return protocolName;
    }
}
