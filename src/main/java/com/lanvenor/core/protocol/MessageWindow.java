/*
 * Holds an immutable protocol-buffers message with three UTF-8 string fields (title, headline and
 * text, field numbers 1 to 3), plus a mutable Builder and a shared Parser. Instances come into
 * being in two ways: MessageWindowParser calls the private parsing constructor, or
 * Builder.buildPartial copies the builder's field references into a new instance. Each string
 * field is held as an Object that is either a String or a ByteString, and it is converted lazily
 * on first access. The converted form is written back into the field, so later calls skip the
 * conversion. Descriptor and reflection lookups go through MessageWindowOuterClass.
 */
package com.lanvenor.core.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class MessageWindow extends GeneratedMessageV3 implements MessageWindowOrBuilder {
   private static final long serialVersionUID = 0L;
   public static final int TITLE_FIELD_NUMBER = 1;
   /**
    * Holds either a String or a ByteString. It is volatile so that a representation swapped in by
    * getTitle or getTitleBytes on one thread is seen by other threads.
    */
   private volatile Object title;
   public static final int HEADLINE_FIELD_NUMBER = 2;
   private volatile Object headline;
   public static final int TEXT_FIELD_NUMBER = 3;
   private volatile Object text;
   /**
    * Caches the isInitialized answer: -1 means not yet computed and 1 means true. Both
    * constructors start it at -1.
    */
   private byte memoizedIsInitialized;
   /**
    * All three fields are empty strings here. newBuilder starts from this instance, and
    * Builder.mergeFrom(MessageWindow) returns at once when handed it.
    */
   private static final MessageWindow defaultInstance = new MessageWindow();
   private static final Parser<MessageWindow> parser = new MessageWindowParser();

   /**
    * Fields are left unset here because buildPartial assigns them right after this constructor
    * returns.
    */
   private MessageWindow(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      super(builder);
      this.memoizedIsInitialized = -1;
   }

   /**
    * Empty strings are the proto3 defaults, meaning "not set". The parsing constructor calls this
    * first so that fields missing from the input read as "".
    */
   private MessageWindow() {
      this.memoizedIsInitialized = -1;
      this.title = "";
      this.headline = "";
      this.text = "";
   }

   public final UnknownFieldSet getUnknownFields() {
      return this.unknownFields;
   }

   /**
    * Reads tags until end of input, or until parseUnknownFieldProto3 returns false. A field that
    * appears more than once keeps its last value, because each read overwrites the field.
    */
   private MessageWindow(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      this();
      // The registry is rejected before any byte is consumed.
      if (extensionRegistry == null) {
         throw new NullPointerException();
      } else {
         com.google.protobuf.UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
         boolean done = false;

         try {
            while(!done) {
               try {
                  // readTag returns 0 at end of input, which ends the loop through case 0.
                  int tag = input.readTag();
                  switch(tag) {
                  case 0:
                     done = true;
                     break;
                  // A tag is the field number shifted left by 3, OR-ed with wire type 2
                  // (length-delimited): 10 is field 1, 18 is field 2 and 26 is field 3.
                  case 10:
                     // Fails with InvalidProtocolBufferException if the bytes are not valid UTF-8,
                     // so any ByteString stored here later decodes cleanly.
                     this.title = input.readStringRequireUtf8();
                     break;
                  case 18:
                     this.headline = input.readStringRequireUtf8();
                     break;
                  case 26:
                     this.text = input.readStringRequireUtf8();
                     break;
                  default:
                     // Unrecognised fields are kept in unknownFields, so writeTo emits them again
                     // and round-trips preserve them.
                     if (!this.parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                     }
                  }
               } catch (InvalidProtocolBufferException e) {
                  // Attaches this half-filled message, so Builder.mergeFrom(CodedInputStream) can
                  // still merge the fields read before the error.
                  throw e.setUnfinishedMessage(this);
               } catch (IOException e) {
                  throw (new InvalidProtocolBufferException(e)).setUnfinishedMessage(this);
               }
            }
         } finally {
            // Runs on failure as well, so even a partial message carries the unknown fields
            // collected so far.
            this.unknownFields = unknownFields.build();
            this.makeExtensionsImmutable();
         }

      }
   }

   public static final Descriptors.Descriptor getDescriptor() {
      return MessageWindowOuterClass.messageDescriptor;
   }

   protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
      return MessageWindowOuterClass.fieldAccessorTable.ensureFieldAccessorsInitialized(MessageWindow.class, MessageWindow.Builder.class);
   }

   /**
    * Decodes a ByteString field once and stores the String back. The next call then takes the
    * cheap instanceof branch.
    */
   public String getTitle() {
      Object ref = this.title;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.title = s;
         return s;
      }
   }

   /**
    * Does the reverse of getTitle: encodes the String once and stores the ByteString. writeTo and
    * getSerializedSize call this, so after serialization the field holds bytes.
    */
   public ByteString getTitleBytes() {
      Object ref = this.title;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.title = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Follows the same decode-and-cache scheme as getTitle, applied to the headline field.
    */
   public String getHeadline() {
      Object ref = this.headline;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.headline = s;
         return s;
      }
   }

   /**
    * Follows the same encode-and-cache scheme as getTitleBytes, applied to the headline field.
    */
   public ByteString getHeadlineBytes() {
      Object ref = this.headline;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.headline = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * Follows the same decode-and-cache scheme as getTitle, applied to the text field.
    */
   public String getText() {
      Object ref = this.text;
      if (ref instanceof String) {
         return (String)ref;
      } else {
         ByteString bs = (ByteString)ref;
         String s = bs.toStringUtf8();
         this.text = s;
         return s;
      }
   }

   /**
    * Follows the same encode-and-cache scheme as getTitleBytes, applied to the text field.
    */
   public ByteString getTextBytes() {
      Object ref = this.text;
      if (ref instanceof String) {
         ByteString b = ByteString.copyFromUtf8((String)ref);
         this.text = b;
         return b;
      } else {
         return (ByteString)ref;
      }
   }

   /**
    * This message has no checks that can fail, so the first call stores 1 and returns true.
    */
   public final boolean isInitialized() {
      byte isInitialized = this.memoizedIsInitialized;
      if (isInitialized == 1) {
         return true;
      } else if (isInitialized == 0) {
         return false;
      } else {
         this.memoizedIsInitialized = 1;
         return true;
      }
   }

   /**
    * Skips empty fields, because they equal the proto3 default. The getXBytes calls also convert
    * each field to a ByteString before writeString reads it. For example, a title of "Hi" alone
    * writes four bytes: tag 10, length 2, then 'H' and 'i'. Unknown fields follow the known ones.
    */
   public void writeTo(CodedOutputStream output) throws IOException {
      if (!this.getTitleBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 1, this.title);
      }

      if (!this.getHeadlineBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 2, this.headline);
      }

      if (!this.getTextBytes().isEmpty()) {
         GeneratedMessageV3.writeString(output, 3, this.text);
      }

      this.unknownFields.writeTo(output);
   }

   /**
    * The result is cached in memoizedSize, which is -1 until the first call; the cache stays valid
    * because the fields never change after construction. For example, a title of "Hi" with the
    * other fields empty and no unknown fields gives computeStringSize(1, "Hi") = 1 tag + 1 length
    * + 2 bytes = 4.
    */
   public int getSerializedSize() {
      int size = this.memoizedSize;
      if (size != -1) {
         return size;
      } else {
         size = 0;
         if (!this.getTitleBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, this.title);
         }

         if (!this.getHeadlineBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.headline);
         }

         if (!this.getTextBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(3, this.text);
         }

         size += this.unknownFields.getSerializedSize();
         this.memoizedSize = size;
         return size;
      }
   }

   /**
    * Compares the decoded Strings, so a field held as a ByteString equals the same text held as a
    * String. Objects that are not MessageWindow go to the superclass comparison.
    */
   public boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if (!(obj instanceof MessageWindow)) {
         return super.equals(obj);
      } else {
         MessageWindow other = (MessageWindow)obj;
         boolean result = true;
         result = result && this.getTitle().equals(other.getTitle());
         result = result && this.getHeadline().equals(other.getHeadline());
         result = result && this.getText().equals(other.getText());
         result = result && this.unknownFields.equals(other.unknownFields);
         return result;
      }
   }

   /**
    * The hash is cached, with 0 taken to mean "not yet computed". It mixes in the descriptor, then
    * each field number followed by its String value, then the unknown fields, which matches what
    * equals compares.
    */
   public int hashCode() {
      if (this.memoizedHashCode != 0) {
         return this.memoizedHashCode;
      } else {
         int hash = 41;
         hash = 19 * hash + getDescriptor().hashCode();
         hash = 37 * hash + 1;
         hash = 53 * hash + this.getTitle().hashCode();
         hash = 37 * hash + 2;
         hash = 53 * hash + this.getHeadline().hashCode();
         hash = 37 * hash + 3;
         hash = 53 * hash + this.getText().hashCode();
         hash = 29 * hash + this.unknownFields.hashCode();
         this.memoizedHashCode = hash;
         return hash;
      }
   }

   /**
    * Every parseFrom overload delegates to the shared parser. The byte, ByteString and ByteBuffer
    * forms throw InvalidProtocolBufferException, while the stream forms go through
    * parseWithIOException and surface plain IOExceptions.
    */
   public static MessageWindow parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (MessageWindow)parser.parseFrom(data);
   }

   public static MessageWindow parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (MessageWindow)parser.parseFrom(data, extensionRegistry);
   }

   public static MessageWindow parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (MessageWindow)parser.parseFrom(data);
   }

   public static MessageWindow parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (MessageWindow)parser.parseFrom(data, extensionRegistry);
   }

   public static MessageWindow parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (MessageWindow)parser.parseFrom(data);
   }

   public static MessageWindow parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (MessageWindow)parser.parseFrom(data, extensionRegistry);
   }

   public static MessageWindow parseFrom(InputStream input) throws IOException {
      return (MessageWindow)GeneratedMessageV3.parseWithIOException(parser, input);
   }

   public static MessageWindow parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (MessageWindow)GeneratedMessageV3.parseWithIOException(parser, input, extensionRegistry);
   }

   /**
    * Reads a varint length prefix first, then parses exactly that many bytes as one message, so
    * several messages can be read one after another from a single stream.
    */
   public static MessageWindow parseDelimitedFrom(InputStream input) throws IOException {
      return (MessageWindow)GeneratedMessageV3.parseDelimitedWithIOException(parser, input);
   }

   public static MessageWindow parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (MessageWindow)GeneratedMessageV3.parseDelimitedWithIOException(parser, input, extensionRegistry);
   }

   public static MessageWindow parseFrom(CodedInputStream input) throws IOException {
      return (MessageWindow)GeneratedMessageV3.parseWithIOException(parser, input);
   }

   public static MessageWindow parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (MessageWindow)GeneratedMessageV3.parseWithIOException(parser, input, extensionRegistry);
   }

   /**
    * The parent argument lets a builder nested inside another builder report its changes upward.
    */
   protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
      return new Builder(parent);
   }

   public Builder newBuilderForType() {
      return newBuilder();
   }

   public static Builder newBuilder() {
      return defaultInstance.toBuilder();
   }

   /**
    * Copies only the prototype's non-empty fields and its unknown fields into a fresh builder (see
    * Builder.mergeFrom).
    */
   public static Builder newBuilder(MessageWindow prototype) {
      return defaultInstance.toBuilder().mergeFrom(prototype);
   }

   /**
    * The default instance has nothing to merge, so a blank Builder is returned directly.
    */
   public Builder toBuilder() {
      return this == defaultInstance ? new Builder() : (new Builder()).mergeFrom(this);
   }

   public MessageWindow getDefaultInstanceForType() {
      return defaultInstance;
   }

   public static MessageWindow getDefaultInstance() {
      return defaultInstance;
   }

   public static Parser<MessageWindow> parser() {
      return parser;
   }

   public Parser<MessageWindow> getParserForType() {
      return parser;
   }

   /**
    * Mutable counterpart of MessageWindow. It uses the same String-or-ByteString field scheme, and
    * every setter calls onChanged so that a parent builder, if any, is notified.
    */
   public static final class Builder extends com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements MessageWindowOrBuilder {
      private Object title;
      private Object headline;
      private Object text;

      public static final Descriptors.Descriptor getDescriptor() {
         return MessageWindowOuterClass.messageDescriptor;
      }

      protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
         return MessageWindowOuterClass.fieldAccessorTable.ensureFieldAccessorsInitialized(MessageWindow.class, MessageWindow.Builder.class);
      }

      /**
       * Fields start as empty strings, matching the default instance.
       */
      private Builder() {
         this.title = "";
         this.headline = "";
         this.text = "";
         this.maybeForceBuilderInitialization();
      }

      private Builder(GeneratedMessageV3.BuilderParent parent) {
         super(parent);
         this.title = "";
         this.headline = "";
         this.text = "";
         this.maybeForceBuilderInitialization();
      }

      private void maybeForceBuilderInitialization() {
         if (GeneratedMessageV3.alwaysUseFieldBuilders) {
         }

      }

      /**
       * super.clear resets the unknown fields; the three string fields are reset to "" here.
       */
      public Builder clear() {
         super.clear();
         this.title = "";
         this.headline = "";
         this.text = "";
         return this;
      }

      public Descriptors.Descriptor getDescriptorForType() {
         return MessageWindowOuterClass.messageDescriptor;
      }

      public MessageWindow getDefaultInstanceForType() {
         return MessageWindow.getDefaultInstance();
      }

      /**
       * The new message's memo starts at -1 and isInitialized answers true, so this never throws
       * for this type.
       */
      public MessageWindow build() {
         MessageWindow result = this.buildPartial();
         if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
         } else {
            return result;
         }
      }

      /**
       * Copies references only. Sharing them is sound because String and ByteString are immutable,
       * and later setter calls just replace the builder's own references.
       */
      public MessageWindow buildPartial() {
         MessageWindow result = new MessageWindow(this);
         result.title = this.title;
         result.headline = this.headline;
         result.text = this.text;
         this.onBuilt();
         return result;
      }

      public Builder clone() {
         return (Builder)super.clone();
      }

      public Builder setField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.setField(field, value);
      }

      public Builder clearField(Descriptors.FieldDescriptor field) {
         return (Builder)super.clearField(field);
      }

      public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
         return (Builder)super.clearOneof(oneof);
      }

      public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
         return (Builder)super.setRepeatedField(field, index, value);
      }

      public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
         return (Builder)super.addRepeatedField(field, value);
      }

      /**
       * A MessageWindow takes the field-by-field path below; any other message type falls back to
       * the superclass's descriptor-based merge.
       */
      public Builder mergeFrom(Message other) {
         if (other instanceof MessageWindow) {
            return this.mergeFrom((MessageWindow)other);
         } else {
            super.mergeFrom(other);
            return this;
         }
      }

      /**
       * Follows proto3 merge rules: only non-empty fields overwrite, so an empty field in other
       * cannot clear a value. For example, a builder with title "A" merged with other (title "",
       * headline "B") keeps title "A" and gets headline "B".
       */
      public Builder mergeFrom(MessageWindow other) {
         if (other == MessageWindow.getDefaultInstance()) {
            return this;
         } else {
            if (!other.getTitle().isEmpty()) {
               this.title = other.title;
               this.onChanged();
            }

            if (!other.getHeadline().isEmpty()) {
               this.headline = other.headline;
               this.onChanged();
            }

            if (!other.getText().isEmpty()) {
               this.text = other.text;
               this.onChanged();
            }

            this.mergeUnknownFields(other.unknownFields);
            this.onChanged();
            return this;
         }
      }

      public final boolean isInitialized() {
         return true;
      }

      /**
       * On a parse error, the finally block still merges whatever fields were read before
       * rethrowing. The unwrapped IOException reaches the caller, but the builder is left partly
       * updated.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         MessageWindow parsedMessage = null;

         try {
            parsedMessage = (MessageWindow)MessageWindow.parser.parsePartialFrom(input, extensionRegistry);
         } catch (InvalidProtocolBufferException e) {
            parsedMessage = (MessageWindow)e.getUnfinishedMessage();
            throw e.unwrapIOException();
         } finally {
            if (parsedMessage != null) {
               this.mergeFrom(parsedMessage);
            }

         }

         return this;
      }

      /**
       * Decodes a ByteString field (set through setTitleBytes or mergeFrom) once and caches the
       * String.
       */
      public String getTitle() {
         Object ref = this.title;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.title = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      /**
       * Encodes the String once and caches the bytes, mirroring the message-side getter.
       */
      public ByteString getTitleBytes() {
         Object ref = this.title;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.title = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected. The String is stored as given and encoded only when bytes are first
       * requested.
       */
      public Builder setTitle(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.title = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Restores the default, which is the empty string and means "not set".
       */
      public Builder clearTitle() {
         this.title = MessageWindow.getDefaultInstance().getTitle();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8, so getTitle can later decode them.
       */
      public Builder setTitleBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.title = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Decodes and caches, following the same scheme as getTitle.
       */
      public String getHeadline() {
         Object ref = this.headline;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.headline = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getHeadlineBytes() {
         Object ref = this.headline;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.headline = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected, and the String is stored as given.
       */
      public Builder setHeadline(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.headline = value;
            this.onChanged();
            return this;
         }
      }

      public Builder clearHeadline() {
         this.headline = MessageWindow.getDefaultInstance().getHeadline();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8, as setTitleBytes does.
       */
      public Builder setHeadlineBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.headline = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Decodes and caches, following the same scheme as getTitle.
       */
      public String getText() {
         Object ref = this.text;
         if (!(ref instanceof String)) {
            ByteString bs = (ByteString)ref;
            String s = bs.toStringUtf8();
            this.text = s;
            return s;
         } else {
            return (String)ref;
         }
      }

      public ByteString getTextBytes() {
         Object ref = this.text;
         if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String)ref);
            this.text = b;
            return b;
         } else {
            return (ByteString)ref;
         }
      }

      /**
       * Null is rejected, and the String is stored as given.
       */
      public Builder setText(String value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            this.text = value;
            this.onChanged();
            return this;
         }
      }

      public Builder clearText() {
         this.text = MessageWindow.getDefaultInstance().getText();
         this.onChanged();
         return this;
      }

      /**
       * Rejects bytes that are not valid UTF-8, as setTitleBytes does.
       */
      public Builder setTextBytes(ByteString value) {
         if (value == null) {
            throw new NullPointerException();
         } else {
            checkByteStringIsUtf8(value);
            this.text = value;
            this.onChanged();
            return this;
         }
      }

      /**
       * Replaces the unknown fields wholesale; mergeUnknownFields below combines them with the
       * existing ones instead.
       */
      public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
         return (Builder)super.setUnknownFieldsProto3(unknownFields);
      }

      public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
         return (Builder)super.mergeUnknownFields(unknownFields);
      }
   }

   /**
    * Parses one MessageWindow through the private parsing constructor. A parse failure throws with the
    * partial message attached.
    */
   private static final class MessageWindowParser extends AbstractParser<MessageWindow> {

      /**
       * Called by AbstractParser's parseFrom methods and directly by Builder.mergeFrom. A null
       * registry makes the constructor throw NullPointerException.
       */
      @Override
      public MessageWindow parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return new MessageWindow(input, extensionRegistry);
      }
   }
}
