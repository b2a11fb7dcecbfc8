/*
 * Read accessors shared by the message and its Builder, so callers can read from either one.
 */
package com.lanvenor.core.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface ConnectionAuthenticationStateUpdatedOrBuilder extends MessageOrBuilder {
    boolean getAuthenticated();

    String getReason();

    ByteString getReasonBytes();

    int getUserID();
}
