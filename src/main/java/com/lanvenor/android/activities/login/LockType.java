package com.lanvenor.android.activities.login;

import com.lanvenor.android.util.CollectionUtils;

/**
 * How long a locked account stays locked: for good, or until its locked-until time.
 */
public enum LockType implements CollectionUtils.ProtocolEnum {
    PERMANENT("pM8a_B"),
    TEMPORARY("tM1wyA");

    private final String protocolName;

    LockType(String protocolName) {
        this.protocolName = protocolName;
    }

    @Override
    public String getProtocolEnumType() {
        return protocolName;
    }
}
