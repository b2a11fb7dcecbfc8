/*
 * Declares the read accessors that MessageWindow and its Builder both provide, giving each string
 * field either as a String or as its UTF-8 ByteString.
 */
package com.lanvenor.core.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageOrBuilder;

public interface MessageWindowOrBuilder extends MessageOrBuilder {
   String getTitle();

   ByteString getTitleBytes();

   String getHeadline();

   ByteString getHeadlineBytes();

   String getText();

   ByteString getTextBytes();
}
