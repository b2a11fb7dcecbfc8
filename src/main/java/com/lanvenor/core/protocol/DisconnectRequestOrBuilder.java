package com.lanvenor.core.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

/**
 * Read-only view shared by the message and its builder, so code can read either without building.
 */
public interface DisconnectRequestOrBuilder extends
        MessageOrBuilder
{

    /**
     * <code>bool MaybeFallback = 2;</code>
     *
     * @return The maybeFallback.
     */
    boolean getMaybeFallback();

    /**
     * <code>string reason = 1;</code>
     *
     * @return The reason.
     */
    String getReason();

    /**
     * <code>string reason = 1;</code>
     *
     * @return The bytes for reason.
     */
    ByteString getReasonBytes();

}
