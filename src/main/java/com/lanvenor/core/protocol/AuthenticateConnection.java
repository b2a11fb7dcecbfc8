/*
 * Holds one UTF-8 text token as an immutable protocol buffer message and converts it to and from
 * the wire format. Bytes enter through the static parse methods, which all go through the shared
 * parser to the private stream constructor; that constructor reads field 1 into the token and
 * keeps every other field as unknown fields. A Builder collects a token through setters, merges or
 * stream parsing, and buildPartial hands its current value to a new message. On both the message
 * and its builder the token field holds either a String or a ByteString and is swapped to
 * whichever form was last asked for. Serialized size and hash code are computed once and then
 * cached.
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

public final class AuthenticateConnection extends GeneratedMessageV3 implements AuthenticateConnectionOrBuilder {
    public static final int TOKEN_FIELD_NUMBER = 1;
    /**
     * The empty message, with token "". newBuilder and toBuilder start from it, and
     * Builder.mergeFrom treats it as a no-op.
     */
    private static final AuthenticateConnection defaultInstance = new AuthenticateConnection();
    private static final long serialVersionUID = 0;
    /**
     * Every parseFrom and parseDelimitedFrom overload ends here, and parsePartialFrom simply runs
     * the stream constructor.
     */
    private static final Parser<AuthenticateConnection> PARSER = new AbstractParser<AuthenticateConnection>() {

        @Override
        public AuthenticateConnection parsePartialFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return new AuthenticateConnection(codedInputStream, extensionRegistryLite);
        }
    };
    /**
     * Tri-state cache: -1 means not checked yet, 1 means initialized, 0 means not initialized.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds either a String or a ByteString. The two getters overwrite it with whichever form they
     * produce, so repeated calls of one getter convert only once.
     */
    private volatile Object token;

    /**
     * Reads tag/value pairs until the input ends or an end tag arrives. Unknown fields are kept
     * even when parsing fails, so a partial message can still be attached to the exception.
     */
    private AuthenticateConnection(CodedInputStream codedInputStream, ExtensionRegistryLite unused) throws InvalidProtocolBufferException {
        this();
        // A null extension registry is rejected at once, before any input is read.
        if (unused == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    // readTag returns 0 at the end of input, which ends the loop through the done
                    // flag below.
                    int tag = codedInputStream.readTag();
                    if (tag != 0) {
                        // Tag 10 is field number 1 shifted left by three, ORed with wire type 2
                        // (length-delimited): (1 << 3) | 2 = 10.
                        if (tag == 10) {
                            // Throws if the bytes are not valid UTF-8, so a parsed token is always
                            // decodable text. A repeated field 1 replaces the earlier value.
                            this.token = codedInputStream.readStringRequireUtf8();
                            continue;
                        }
                        // Any other field is stored in unknownFields. A false return, as for an
                        // end-group tag, stops the loop.
                        if (parseUnknownFieldProto3(codedInputStream, unknownFields, unused, tag)) {
                            continue;
                        }
                    }
                    done = true;
                } catch (InvalidProtocolBufferException exception) {
                    // The partly filled message travels with the exception, so Builder.mergeFrom
                    // can still merge what was read.
                    throw exception.setUnfinishedMessage(this);
                } catch (IOException exception) {
                    throw new InvalidProtocolBufferException(exception).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                // Unknown fields are frozen on the failure path too, so the message attached to
                // the exception is in a usable state.
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    /**
     * Used only by buildPartial, which copies the token in afterwards.
     */
    private AuthenticateConnection(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    /**
     * Starting with "" means the getters never see null, even for a message that is parsed with no
     * field 1.
     */
    private AuthenticateConnection() {
        this.token = "";
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return Authenticate.authenticateConnectionDescriptor;
    }

    public static AuthenticateConnection getDefaultInstance() {
        return defaultInstance;
    }

    public static Builder newBuilder() {
        return defaultInstance.toBuilder();
    }

    public static Builder newBuilder(AuthenticateConnection prototype) {
        return defaultInstance.toBuilder().mergeFrom(prototype);
    }

    public static Parser<AuthenticateConnection> parser() {
        return PARSER;
    }

    public static AuthenticateConnection parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistryLite);
    }

    public static AuthenticateConnection parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static AuthenticateConnection parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static AuthenticateConnection parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistryLite);
    }

    public static AuthenticateConnection parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AuthenticateConnection parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    public static AuthenticateConnection parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AuthenticateConnection parseFrom(ByteString data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    public static AuthenticateConnection parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static AuthenticateConnection parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistryLite);
    }

    public static AuthenticateConnection parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static AuthenticateConnection parseFrom(InputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistryLite);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        // Relies on the static tables in Authenticate, so that class must finish its static setup
        // before reflective field access works.
        return Authenticate.authenticateConnectionFieldAccessorTable.ensureFieldAccessorsInitialized(AuthenticateConnection.class, Builder.class);
    }

    @Override
    public AuthenticateConnection getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs no merge, since a fresh Builder already holds the same empty
        // token.
        return this == defaultInstance ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    @Override
    public Parser<AuthenticateConnection> getParserForType() {
        return PARSER;
    }

    @Override
    public String getToken() {
        // Decodes the ByteString once, then stores the String back so later calls skip the decode.
        Object ref = this.token;
        if (ref instanceof String) {
            return (String) ref;
        }
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        this.token = s;
        return s;
    }

    @Override
    public ByteString getTokenBytes() {
        // Encodes to UTF-8 once and stores the ByteString, which writeTo and getSerializedSize
        // then reuse.
        Object ref = this.token;
        if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.token = b;
            return b;
        }
        return (ByteString) ref;
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == 1) {
            return true;
        }
        if (isInitialized == 0) {
            return false;
        }
        // The message has no required fields, so the check always ends at 1.
        this.memoizedIsInitialized = 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream codedOutputStream) throws IOException {
        // An empty token is not written at all, so a default message serializes to nothing apart
        // from any unknown fields.
        if (!getTokenBytes().isEmpty()) {
            GeneratedMessageV3.writeString(codedOutputStream, 1, this.token);
        }
        this.unknownFields.writeTo(codedOutputStream);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not computed yet. Because messages are immutable, the first result stays valid.
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        int size = 0;
        if (!getTokenBytes().isEmpty()) {
            // For token "abc" this adds one byte of tag, one byte of length and three bytes of
            // data, five in total.
            size += GeneratedMessageV3.computeStringSize(1, this.token);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSize = size;
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AuthenticateConnection)) {
            // Objects of any other type are handed to the superclass comparison rather than
            // rejected here.
            return super.equals(obj);
        }
        AuthenticateConnection other = (AuthenticateConnection) obj;
        // Two messages are equal when their token text and their unknown fields match. The form
        // the token is held in does not matter.
        return (((true && getToken().equals(other.getToken())) && this.unknownFields.equals(other.unknownFields)) != false);
    }

    @Override
    public int hashCode() {
        int i = this.memoizedHashCode;
        // 0 marks the hash as not computed, so a hash that really is 0 is recomputed on every
        // call.
        if (i != 0) {
            return i;
        }
        // Mixes the descriptor hash, the field number 1 and the token text with fixed multipliers,
        // so messages of different types with equal tokens still tend to hash apart.
        int result = (((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getToken().hashCode()) * 29;
        int hashCode = result + this.unknownFields.hashCode();
        this.memoizedHashCode = hashCode;
        return hashCode;
    }

    /**
     * A mutable counterpart that gathers a token before building an immutable message. It is
     * reused after build(), since buildPartial does not reset it.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements AuthenticateConnectionOrBuilder {
        /**
         * Like the message field, this holds a String or a ByteString and is swapped by the
         * getters.
         */
        private Object token;

        private Builder() {
            this.token = "";
            maybeForceBuilderInitialization();
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            this.token = "";
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return Authenticate.authenticateConnectionDescriptor;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return Authenticate.authenticateConnectionFieldAccessorTable.ensureFieldAccessorsInitialized(AuthenticateConnection.class, Builder.class);
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                // no nested message fields to initialize
            }
        }

        @Override
        public Builder clear() {
            super.clear();
            // Reset to "" after super.clear, which also drops the unknown fields.
            this.token = "";
            return this;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return Authenticate.authenticateConnectionDescriptor;
        }

        @Override
        public AuthenticateConnection getDefaultInstanceForType() {
            return AuthenticateConnection.getDefaultInstance();
        }

        @Override
        public AuthenticateConnection build() {
            // isInitialized is always true for this message, so the exception branch is never
            // reached.
            AuthenticateConnection result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw newUninitializedMessageException(result);
        }

        @Override
        public AuthenticateConnection buildPartial() {
            AuthenticateConnection result = new AuthenticateConnection(this);
            // Shares the token object rather than copying it. This is fine because String and
            // ByteString are immutable.
            result.token = this.token;
            onBuilt();
            return result;
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            return super.setField(field, value);
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            return super.clearField(field);
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            return super.clearOneof(oneof);
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            return super.setRepeatedField(field, index, value);
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            return super.addRepeatedField(field, value);
        }

        @Override
        public Builder mergeFrom(Message other) {
            // Merging another type of message falls back to field-by-field reflection.
            if (other instanceof AuthenticateConnection) {
                return mergeFrom((AuthenticateConnection) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeFrom(AuthenticateConnection other) {
            // Merging the default instance changes nothing, not even the unknown fields.
            if (other == AuthenticateConnection.getDefaultInstance()) {
                return this;
            }
            // Only a non-empty token overwrites, so merging in a message whose token is empty
            // keeps the builder's current token.
            if (!other.getToken().isEmpty()) {
                this.token = other.token;
                onChanged();
            }
            // Unknown fields are merged and listeners notified even when the token was left
            // untouched.
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
            AuthenticateConnection parsedMessage = null;
            AuthenticateConnection result;
            try {
                try {
                    result = (AuthenticateConnection) AuthenticateConnection.PARSER.parsePartialFrom(input, extensionRegistryLite);
                } catch (InvalidProtocolBufferException e) {
                    // Keeps the partly parsed message so its fields can be merged before the error
                    // is rethrown.
                    parsedMessage = (AuthenticateConnection) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                }
            } catch (Throwable th) {
                if (parsedMessage != null) {
                    // Fields read before the failure remain in the builder after the exception.
                    mergeFrom(parsedMessage);
                }
                throw th;
            }
            if (result != null) {
                mergeFrom(result);
            }
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            // Routed to the proto3 variant of the superclass setter.
            return super.setUnknownFieldsProto3(unknownFields);
        }

        @Override
        public String getToken() {
            Object ref = this.token;
            // Same caching as the message getter: a ByteString is decoded once and replaced by its
            // String.
            if (!(ref instanceof String)) {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                this.token = s;
                return s;
            }
            return (String) ref;
        }

        @Override
        public ByteString getTokenBytes() {
            Object ref = this.token;
            if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.token = b;
                return b;
            }
            return (ByteString) ref;
        }

        public Builder setToken(String value) {
            // Null is rejected. Use clearToken to return to the empty default.
            if (value == null) {
                throw new NullPointerException();
            }
            this.token = value;
            onChanged();
            return this;
        }

        public Builder clearToken() {
            // Sets the token back to the default instance's value, which is "".
            this.token = AuthenticateConnection.getDefaultInstance().getToken();
            onChanged();
            return this;
        }

        public Builder setTokenBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Bytes that are not valid UTF-8 are refused here, before the builder is changed.
            AuthenticateConnection.checkByteStringIsUtf8(value);
            this.token = value;
            onChanged();
            return this;
        }
    }
}
