// Stand-in for the Facebook SDK: the error a Facebook operation ends with.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
