package com.lanvenor.android.activities.login;

import com.lanvenor.android.util.CollectionUtils;

/**
 * Why the server refused a login, sent in the failed-login reply.
 */
public enum LoginErrorType implements CollectionUtils.ProtocolEnum {
    WRONG_PASSWORD("w7Pz=A"),
    USER_UNKNOWN("uN2kQB"),
    LOCKED_TEMPORARY("lT3?rB"),
    LOCKED_PERMANENT("lP5!mA");

    private final String protocolName;

    LoginErrorType(String protocolName) {
        this.protocolName = protocolName;
    }

    @Override
    public String getProtocolEnumType() {
        return protocolName;
    }
}
