package com.lanvenor.core.protocol;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Immutable message with two fields: reason (field 1, string) and MaybeFallback (field 2, bool).
 * Default values, an empty reason or false, are never written to the wire.
 */
public final class DisconnectRequest extends GeneratedMessageV3 implements
        DisconnectRequestOrBuilder
{

    /**
     * <code>bool MaybeFallback = 2;</code>
     */
    public static final int                                         MAYBEFALLBACK_FIELD_NUMBER = 2;
    /**
     * <code>string reason = 1;</code>
     */
    public static final int                                         REASON_FIELD_NUMBER        = 1;
    private static final long                                       serialVersionUID           = 0L;
    private static final DisconnectRequest                          DEFAULT_INSTANCE           = new DisconnectRequest();
    private static final Parser<DisconnectRequest>                  PARSER                     = new DisconnectRequestParser();
    /**
     * Tri-state cache: -1 means not yet computed, 1 means initialized, 0 means not initialized.
     */
    private              byte                                       memoizedIsInitialized      = -1;
    private              boolean                                    maybeFallback;
    /**
     * Holds either a String or a ByteString, converted lazily by the getters. It is volatile so
     * that the converted form another thread stores becomes visible. Both forms carry the same
     * text, so racing conversions give equal results.
     */
    private              volatile Object                            reason;

    // Use DisconnectRequest.newBuilder() to construct.
    private DisconnectRequest(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Starts from proto3 defaults: empty reason and false flag.
     */
    private DisconnectRequest() {
        this.reason        = "";
        this.maybeFallback = false;
    }

    private DisconnectRequest(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        // A null registry is rejected before any input is read.
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();

        try {
            boolean done = false;
            while (!done) {
                // A tag is (field number << 3) | wire type. Field 1 as length-delimited (2) gives
                // 10, field 2 as varint (0) gives 16, and 0 means end of input.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default: {
                        // Unrecognized tags are kept in unknownFields so that they are written
                        // back out. A false return ends parsing.
                        if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    case 10: {
                        // Invalid UTF-8 fails the parse rather than being replaced.
                        String s = input.readStringRequireUtf8();

                        // If the field appears more than once, the last occurrence wins.
                        this.reason = s;
                        break;
                    }
                    case 16: {

                        this.maybeFallback = input.readBool();
                        break;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches what was read so far, so callers can recover the fields parsed before the
            // error.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // Runs on failure too, so even a partial message gets its unknown fields.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    /**
     * @return The default instance of this type.
     */
    public static DisconnectRequest getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * @return The descriptor of this message type.
     */
    public static final Descriptors.Descriptor getDescriptor() {
        return ConnectionHandling.disconnectRequestDescriptor;
    }

    /**
     * @return A new Builder for this message type.
     */
    public static Builder newBuilder() {
        // The default instance yields an empty builder.
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * @param prototype The prototype message.
     * @return A new Builder with a copy of the given prototype.
     */
    public static Builder newBuilder(DisconnectRequest prototype) {
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * @param input The input stream.
     * @return The message read from the given input.
     * @see Parser#parseDelimitedFrom(InputStream)
     */
    public static DisconnectRequest parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    /**
     * @param input      The input stream.
     * @param extensions Extension registry.
     * @return The message read from the given input.
     * @see Parser#parseDelimitedFrom(InputStream, ExtensionRegistryLite)
     */
    public static DisconnectRequest parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensions) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensions);
    }

    /**
     * @param data The data to parse.
     * @return The message read from the given input.
     * @see Parser#parseFrom(ByteBuffer)
     */
    public static DisconnectRequest parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * @param data The data to parse.
     * @return The message read from the given input.
     * @see Parser#parseFrom(ByteString)
     */
    public static DisconnectRequest parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * @param data The data to parse.
     * @param extensions Extension registry.
     * @return The message read from the given input.
     * @see Parser#parseFrom(ByteBuffer, ExtensionRegistryLite)
     */
    public static DisconnectRequest parseFrom(ByteBuffer data, ExtensionRegistryLite extensions) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensions);
    }

    /**
     * @param data The data to parse.
     * @param extensions Extension registry.
     * @return The message read from the given input.
     * @see Parser#parseFrom(ByteString, ExtensionRegistryLite)
     */
    public static DisconnectRequest parseFrom(ByteString data, ExtensionRegistryLite extensions) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensions);
    }

    /**
     * @param data The data to parse.
     * @return The message read from the given input.
     * @see Parser#parseFrom(byte[])
     */
    public static DisconnectRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    /**
     * @param data The data to parse.
     * @param extensions Extension registry.
     * @return The message read from the given input.
     * @see Parser#parseFrom(byte[], ExtensionRegistryLite)
     */
    public static DisconnectRequest parseFrom(byte[] data, ExtensionRegistryLite extensions) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensions);
    }

    /**
     * @param input The input stream.
     * @return The message read from the given input.
     * @see Parser#parseFrom(InputStream)
     */
    public static DisconnectRequest parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    /**
     * @param input The input stream.
     * @param extensions Extension registry.
     * @return The message read from the given input.
     * @see Parser#parseFrom(InputStream, ExtensionRegistryLite)
     */
    public static DisconnectRequest parseFrom(InputStream input, ExtensionRegistryLite extensions) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensions);
    }

    /**
     * @param input The input stream.
     * @return The message read from the given input.
     * @see Parser#parseFrom(CodedInputStream)
     */
    public static DisconnectRequest parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    /**
     * @param input The input stream.
     * @param extensions Extension registry.
     * @return The message read from the given input.
     * @see Parser#parseFrom(CodedInputStream, ExtensionRegistryLite)
     */
    public static DisconnectRequest parseFrom(CodedInputStream input, ExtensionRegistryLite extensions) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensions);
    }

    public static Parser<DisconnectRequest> parser() {
        return PARSER;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DisconnectRequest)) {
            // Objects that are not DisconnectRequest fall back to the superclass comparison.
            return super.equals(obj);
        }
        DisconnectRequest other = (DisconnectRequest) obj;

        boolean result = true;
        result = result && getReason().equals(other.getReason());
        result = result && (getMaybeFallback() == other.getMaybeFallback());
        // Unknown fields count, so messages with equal known fields but different unknown data are
        // not equal.
        result = result && unknownFields.equals(other.unknownFields);
        return result;
    }

    @Override
    public DisconnectRequest getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    /**
     * <code>bool MaybeFallback = 2;</code>
     */
    @Override
    public boolean getMaybeFallback() {
        return maybeFallback;
    }

    @Override
    public Parser<DisconnectRequest> getParserForType() {
        return PARSER;
    }

    /**
     * <code>string reason = 1;</code>
     */
    @Override
    public String getReason() {
        // Decodes once and caches the String in place of the bytes.
        Object ref = reason;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String     s  = bs.toStringUtf8();
        reason = s;
        return s;
    }

    /**
     * <code>string reason = 1;</code>
     */
    @Override
    public ByteString getReasonBytes() {
        Object ref = reason;
        if (ref instanceof String) {
            // Caches the bytes in place of the String, so the field flips form depending on which
            // getter ran last.
            ByteString b = ByteString.copyFromUtf8((String) ref);
            reason = b;
            return b;
        } else {
            return (ByteString) ref;
        }
    }

    @Override
    public int getSerializedSize() {
        // -1 means not yet computed. The cache stays valid because the fields never change after
        // construction.
        int size = memoizedSize;
        if (size != -1) {
            return size;
        }

        size = 0;
        // Empty reason and false flag are omitted. A default message with no unknown fields has
        // size 0.
        if (!getReasonBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(1, reason);
        }
        if (maybeFallback) {
            // MaybeFallback true costs 2 bytes: one tag byte (16) and one value byte.
            size += CodedOutputStream.computeBoolSize(2, maybeFallback);
        }
        size += unknownFields.getSerializedSize();
        memoizedSize = size;
        return size;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return unknownFields;
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not computed", so a hash that really is 0 is recomputed on every call.
        if (memoizedHashCode != 0) {
            return memoizedHashCode;
        }
        int hash = 41;
        hash = (19 * hash) + getDescriptor().hashCode();
        // Field numbers are mixed in so that equal values in different fields hash differently.
        hash = (37 * hash) + REASON_FIELD_NUMBER;
        hash = (53 * hash) + getReason().hashCode();
        hash = (37 * hash) + MAYBEFALLBACK_FIELD_NUMBER;
        hash = (53 * hash) + Internal.hashBoolean(getMaybeFallback());
        hash = (29 * hash) + unknownFields.hashCode();
        memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return ConnectionHandling.disconnectRequestFieldAccessorTable.ensureFieldAccessorsInitialized(
                DisconnectRequest.class,
                Builder.class
        );
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }

        // There are no required fields, so the check always passes once it is computed.
        memoizedIsInitialized = 1;
        return true;
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance skips the merge, since it has nothing to copy.
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Must write exactly what getSerializedSize counted, under the same conditions.
        if (!getReasonBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 1, reason);
        }
        if (maybeFallback) {
            output.writeBool(2, maybeFallback);
        }
        unknownFields.writeTo(output);
    }

    /**
     * Mutable counterpart of the message. buildPartial copies the current values into a new
     * instance, so later builder changes do not touch built messages.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements
            DisconnectRequestOrBuilder
    {

        private boolean maybeFallback;
        private Object  reason;

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.reason = "";
            maybeForceBuilderInitialization();
        }

        private Builder() {
            this.reason = "";
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return ConnectionHandling.disconnectRequestDescriptor;
        }

        /**
         * Empty because no field needs a nested field builder.
         */
        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
            }
        }

        /**
         * <code>bool MaybeFallback = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearMaybeFallback() {

            maybeFallback = false;
            onChanged();
            return this;
        }

        /**
         * <code>string reason = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearReason() {

            // Resets to the default instance's value, the empty string.
            reason = getDefaultInstance().getReason();
            onChanged();
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return ConnectionHandling.disconnectRequestDescriptor;
        }

        /**
         * <code>bool MaybeFallback = 2;</code>
         *
         * @return The maybeFallback.
         */
        @Override
        public boolean getMaybeFallback() {
            return maybeFallback;
        }

        /**
         * <code>string reason = 1;</code>
         *
         * @return The reason.
         */
        @Override
        public String getReason() {
            Object ref = reason;
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String     s  = bs.toStringUtf8();
                reason = s;
                return s;
            } else {
                return (String) ref;
            }
        }

        /**
         * <code>string reason = 1;</code>
         *
         * @return The bytes for reason.
         */
        @Override
        public ByteString getReasonBytes() {
            Object ref = reason;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                reason = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return ConnectionHandling.disconnectRequestFieldAccessorTable.ensureFieldAccessorsInitialized(
                    DisconnectRequest.class,
                    DisconnectRequest.Builder.class
            );
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * <code>bool MaybeFallback = 2;</code>
         *
         * @param value The maybeFallback to set.
         * @return This builder for chaining.
         */
        public Builder setMaybeFallback(boolean value) {

            maybeFallback = value;
            onChanged();
            return this;
        }

        /**
         * <code>string reason = 1;</code>
         *
         * @param value The reason to set.
         * @return This builder for chaining.
         */
        public Builder setReason(String value) {
            // Null is rejected. Use clearReason to reset the field.
            if (value == null) {
                throw new NullPointerException();
            }

            reason = value;
            onChanged();
            return this;
        }

        /**
         * <code>string reason = 1;</code>
         *
         * @param value The bytes for reason to set.
         * @return This builder for chaining.
         */
        public Builder setReasonBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8, so the string field always decodes.
            checkByteStringIsUtf8(value);

            reason = value;
            onChanged();
            return this;
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.addRepeatedField(field, value);
        }

        /**
         * @return The constructed message or throws an exception.
         * @throws UninitializedMessageException if any required field is missing.
         */
        @Override
        public DisconnectRequest build() {
            DisconnectRequest result = buildPartial();
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        /**
         * @return The constructed message.
         */
        @Override
        public DisconnectRequest buildPartial() {
            DisconnectRequest result = new DisconnectRequest(this);
            // Shares the String or ByteString object. Both types are immutable, so later builder
            // changes do not reach the result.
            result.reason        = reason;
            result.maybeFallback = maybeFallback;
            onBuilt();
            return result;
        }

        @Override
        public DisconnectRequest.Builder clear() {
            // The superclass clear also drops unknown fields.
            super.clear();
            reason        = "";
            maybeFallback = false;
            return this;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return (Builder) super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return (Builder) super.clearOneof(oneof);
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public DisconnectRequest getDefaultInstanceForType() {
            return DisconnectRequest.getDefaultInstance();
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof DisconnectRequest) {
                return mergeFrom((DisconnectRequest) other);
            } else {
                super.mergeFrom(other);
                return this;
            }
        }

        /**
         * @param other The other message.
         * @return This builder for chaining.
         */
        public Builder mergeFrom(DisconnectRequest other) {
            // Merging the default instance changes nothing, so it returns early.
            if (other == DisconnectRequest.getDefaultInstance()) {
                return this;
            }
            // Proto3 merge rules: only non-default values overwrite. An empty reason or a false
            // flag in other cannot clear a value already set here, so a merge never turns
            // MaybeFallback from true to false.
            if (!other.getReason().isEmpty()) {
                reason = other.reason;
                onChanged();
            }
            if (other.getMaybeFallback()) {
                setMaybeFallback(other.getMaybeFallback());
            }
            this.mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(final UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            DisconnectRequest parsedMessage = null;
            try {
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                // On failure, the fields read before the error are still merged by the finally
                // block, then the underlying IOException is rethrown.
                parsedMessage = (DisconnectRequest) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public final Builder setUnknownFields(final UnknownFieldSet unknownFields) {
            // Uses the proto3 variant for storing unknown fields.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return (Builder) super.setField(field, value);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return (Builder) super.setRepeatedField(field, index, value);
        }
    }

    /**
     * Parses one DisconnectRequest through the private parsing constructor. A parse failure throws with the
     * partial message attached.
     */
    private static final class DisconnectRequestParser extends AbstractParser<DisconnectRequest> {

        @Override
        public DisconnectRequest parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new DisconnectRequest(input, extensionRegistry);
        }
    }
}
