package com.lanvenor.android.activities.login;

import com.lanvenor.android.util.CollectionUtils;

/**
 * Outcome of a login or registration with a Facebook token, sent in the Facebook login reply.
 */
public enum FacebookLoginStatus implements CollectionUtils.ProtocolEnum {
    ERROR("eR6!fA"),
    LOGGED_IN("lI2xnB"),
    FBTOKEN_INVALID("tI9q=A"),
    NICK_NOT_EXIST("nN4e_B"),
    NO_NICK_FOUND("nF7kwA"),
    REGISTERED("rD3?gB"),
    AGE_NOT_PROVIDED("aN5pzA");

    private final String protocolName;

    FacebookLoginStatus(String protocolName) {
        this.protocolName = protocolName;
    }

    @Override
    public String getProtocolEnumType() {
        return protocolName;
    }
}
