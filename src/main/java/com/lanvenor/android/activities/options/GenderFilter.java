package com.lanvenor.android.activities.options;

import com.lanvenor.android.util.CollectionUtils;

/**
 * Which gender may write to the user, in the server's contact filter. UNKNOWN: not chosen.
 */
public enum GenderFilter implements CollectionUtils.ProtocolEnum {
    UNKNOWN("Hn2qVB"),
    ALL("a8LmTA"),
    FEMALE("Wq5!eC"),
    MALE("kZ3pXA");

    private final String protocolName;

    GenderFilter(String protocolName) {
        this.protocolName = protocolName;
    }

    @Override
    public String getProtocolEnumType() {
        return protocolName;
    }
}
