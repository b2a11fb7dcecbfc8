// Stand-in for the Facebook SDK: the token of a Facebook session. The stand-in login never
// succeeds, so none is ever issued.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
