/*
 * Read access to the token as text or UTF-8 bytes, shared by message and builder.
 */
package com.lanvenor.core.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface AuthenticateConnectionOrBuilder extends MessageOrBuilder {
    String getToken();

    ByteString getTokenBytes();
}
