/*
 * Holds an immutable protobuf message with three proto3 fields: a boolean as field 1, a UTF-8
 * string as field 2 and an int32 as field 3. Instances come either from the nested Builder, whose
 * buildPartial copies its fields into a new message, or from PARSER, which every static parse
 * method uses and which runs the private stream constructor. Serialization writes only non-default
 * values, so a default field takes no bytes, and getSerializedSize uses the same conditions as
 * writeTo. The string field is stored as either a String or a ByteString and is converted lazily
 * in either direction, with the converted form cached. Serialized size, hash code and
 * initialization status are memoized per instance.
 */
package com.lanvenor.core.protocol;

import com.google.protobuf.AbstractMessage;
import com.google.protobuf.AbstractMessageLite;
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

public final class ConnectionAuthenticationStateUpdated extends GeneratedMessageV3 implements ConnectionAuthenticationStateUpdatedOrBuilder {
    public static final int AUTHENTICATED_FIELD_NUMBER = 1;
    public static final int REASON_FIELD_NUMBER = 2;
    public static final int USERID_FIELD_NUMBER = 3;
    private static final long serialVersionUID = 0;
    /**
     * Shared instance with every field at its default; toBuilder gives it a fresh empty Builder,
     * and Builder.mergeFrom recognises it by identity and skips it.
     */
    private static final ConnectionAuthenticationStateUpdated defaultInstance = new ConnectionAuthenticationStateUpdated();
    private static final Parser<ConnectionAuthenticationStateUpdated> PARSER = new ConnectionAuthenticationStateUpdatedParser();
    /**
     * Tri-state cache for isInitialized: -1 means not yet computed, 1 means true and 0 means
     * false.
     */
    private byte memoizedIsInitialized = -1;
    private boolean authenticated_;
    /**
     * Holds either a String or a UTF-8 ByteString; the getters swap in whichever form was last
     * asked for, and volatile makes that cached swap visible to other threads.
     */
    private volatile Object reason_;
    private int userID_;

    public static ConnectionAuthenticationStateUpdated getDefaultInstance() {
        return defaultInstance;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return Authenticate.connectionAuthenticationStateUpdatedDescriptor;
    }

    public static Builder newBuilder() {
        // Because this goes through the default instance, toBuilder takes its shortcut and returns
        // a new empty Builder.
        return defaultInstance.toBuilder();
    }

    public static ConnectionAuthenticationStateUpdated parseDelimitedFrom(InputStream input) throws IOException {
        // Reads a varint length prefix and then exactly that many bytes, so several messages can
        // be read back to back from one stream.
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Parser<ConnectionAuthenticationStateUpdated> parser() {
        return PARSER;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConnectionAuthenticationStateUpdated)) {
            // Any object that is not this type is left to the superclass comparison.
            return super.equals(obj);
        }
        ConnectionAuthenticationStateUpdated other = (ConnectionAuthenticationStateUpdated) obj;
        // Compares field by field and stops at the first mismatch; unknown fields must also match,
        // so two messages with equal known values can still differ.
        boolean result = getAuthenticated() == other.getAuthenticated();
        if (result) {
            result = getReason().equals(other.getReason());
        }
        if (result) {
            result = getUserID() == other.getUserID();
        }
        if (result) {
            result = this.unknownFields.equals(other.unknownFields);
        }
        return result;
    }

    @Override
    public boolean getAuthenticated() {
        return this.authenticated_;
    }

    @Override
    public Parser<ConnectionAuthenticationStateUpdated> getParserForType() {
        return PARSER;
    }

    @Override
    public String getReason() {
        // If the field still holds parsed bytes, it decodes them as UTF-8 once and stores the
        // String, so later calls return it directly.
        Object obj = this.reason_;
        if (obj instanceof String) {
            return (String) obj;
        }
        String s = ((ByteString) obj).toStringUtf8();
        this.reason_ = s;
        return s;
    }

    @Override
    public ByteString getReasonBytes() {
        // The reverse of getReason: it encodes a stored String to UTF-8 once and caches the
        // ByteString for serialization.
        Object obj = this.reason_;
        if (!(obj instanceof String)) {
            return (ByteString) obj;
        }
        ByteString b = ByteString.copyFromUtf8((String) obj);
        this.reason_ = b;
        return b;
    }

    @Override
    public int getSerializedSize() {
        // memoizedSize is reused across calls; -1 is treated as not yet computed.
        int i = this.memoizedSize;
        if (i != -1) {
            return i;
        }
        int size;
        int dataSize = 0;
        // Example: authenticated true, reason empty, userID 5 gives 2 bytes for field 1 (tag plus
        // value) plus 2 bytes for field 3, so 4 bytes plus any unknown fields.
        if (this.authenticated_) {
            size = CodedOutputStream.computeBoolSize(1, this.authenticated_);
        } else {
            size = 0;
        }
        // Calling getReasonBytes here can replace a cached String with its ByteString, so
        // computeStringSize then works on the bytes.
        if (!getReasonBytes().isEmpty()) {
            size += GeneratedMessageV3.computeStringSize(2, this.reason_);
        }
        // A negative userID is sign-extended to a 10-byte varint, so field 3 then takes 11 bytes
        // including its tag.
        if (this.userID_ != 0) {
            dataSize = size + CodedOutputStream.computeInt32Size(3, this.userID_);
        } else {
            dataSize = size;
        }
        this.memoizedSize = this.unknownFields.getSerializedSize() + dataSize;
        return this.memoizedSize;
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public int getUserID() {
        return this.userID_;
    }

    @Override
    public int hashCode() {
        // A stored hash of 0 counts as not computed, so a message whose hash really is 0
        // recomputes it on every call.
        if (this.memoizedHashCode != 0) {
            return this.memoizedHashCode;
        }
        // Mixes the descriptor, each field number and value, and the unknown fields using the
        // fixed multipliers 37, 53 and 29, so equal messages hash equally, as equals requires.
        int hash = (((((((779 + getDescriptor().hashCode()) * 37 + 1) * 53
                + Internal.hashBoolean(getAuthenticated())) * 37 + 2) * 53 + getReason().hashCode()) * 37 + 3) * 53
                + getUserID()) * 29 + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected FieldAccessorTable internalGetFieldAccessorTable() {
        return Authenticate.connectionAuthenticationStateUpdatedFieldAccessorTable.ensureFieldAccessorsInitialized(ConnectionAuthenticationStateUpdated.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == ((byte) 1)) {
            return true;
        }
        if (isInitialized == ((byte) 0)) {
            return false;
        }
        // The message has no required fields, so the check always settles on true and caches 1.
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        // Uses the same skip conditions as getSerializedSize; the two must stay in step, or a
        // precomputed size would not match the bytes actually written.
        if (this.authenticated_) {
            output.writeBool(1, this.authenticated_);
        }
        if (!getReasonBytes().isEmpty()) {
            GeneratedMessageV3.writeString(output, 2, this.reason_);
        }
        if (this.userID_ != 0) {
            output.writeInt32(3, this.userID_);
        }
        this.unknownFields.writeTo(output);
    }

    /**
     * Sets proto3 defaults; both the default instance and the parsing constructor (through this())
     * start from here.
     */
    private ConnectionAuthenticationStateUpdated() {
        this.authenticated_ = false;
        this.reason_ = "";
        this.userID_ = 0;
    }

    /**
     * Leaves the field values unset; buildPartial assigns them right after this runs.
     */
    private ConnectionAuthenticationStateUpdated(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    public static Builder newBuilder(ConnectionAuthenticationStateUpdated prototype) {
        return defaultInstance.toBuilder().mergeFrom(prototype);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ConnectionAuthenticationStateUpdated parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    @Override
    public ConnectionAuthenticationStateUpdated getDefaultInstanceForType() {
        return defaultInstance;
    }

    @Override
    public Builder toBuilder() {
        // The default instance needs nothing merged, so it gets a plain new Builder; any other
        // instance is copied in through mergeFrom.
        return this == defaultInstance ? new Builder() : new Builder().mergeFrom(this);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    @Override
    protected Builder newBuilderForType(BuilderParent parent) {
        return new Builder(parent);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Builds a message straight from the wire, starting from defaults, and requires a non-null
     * extension registry.
     */
    private ConnectionAuthenticationStateUpdated(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        try {
            while (!done) {
                // Each tag is the field number shifted left by three and combined with the wire
                // type: 8 is field 1 as a varint, 18 is field 2 as length-delimited and 24 is
                // field 3 as a varint, while 0 marks the end of input.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 8:
                        // A field that appears more than once is overwritten, so the last
                        // occurrence wins.
                        this.authenticated_ = input.readBool();
                        break;
                    case 18:
                        // Invalid UTF-8 throws InvalidProtocolBufferException instead of being
                        // stored.
                        this.reason_ = input.readStringRequireUtf8();
                        break;
                    case 24:
                        this.userID_ = input.readInt32();
                        break;
                    default:
                        // Unrecognised fields are kept in unknownFields so they survive
                        // reserialization; a false return, which happens at an end-group tag,
                        // stops the loop.
                        if (parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            break;
                        }
                        done = true;
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the fields read so far, which Builder.mergeFrom recovers with
            // getUnfinishedMessage.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
        } finally {
            // This runs in finally, so even a partially parsed message gets its unknown fields
            // set.
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static ConnectionAuthenticationStateUpdated parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Mutable counterpart of the message; each setter and clear method calls onChanged so that any
     * parent builder learns of the edit, and build or buildPartial take a snapshot.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ConnectionAuthenticationStateUpdatedOrBuilder {
        private boolean authenticated_;
        private int userID_;
        /**
         * Like the message field, this holds a String or a ByteString and is converted lazily by
         * the getters.
         */
        private Object reason_ = "";

        public static final Descriptors.Descriptor getDescriptor() {
            return Authenticate.connectionAuthenticationStateUpdatedDescriptor;
        }

        private void maybeForceBuilderInitialization() {
            if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                // No message-typed fields, so there are no nested builders to create.
            }
        }

        public Builder clearAuthenticated() {
            this.authenticated_ = false;
            onChanged();
            return this;
        }

        public Builder clearReason() {
            // Resets the field to the default instance's value, the empty string.
            this.reason_ = ConnectionAuthenticationStateUpdated.getDefaultInstance().getReason();
            onChanged();
            return this;
        }

        public Builder clearUserID() {
            this.userID_ = 0;
            onChanged();
            return this;
        }

        @Override
        public boolean getAuthenticated() {
            return this.authenticated_;
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return Authenticate.connectionAuthenticationStateUpdatedDescriptor;
        }

        @Override
        public String getReason() {
            Object obj = this.reason_;
            if (!(obj instanceof String)) {
                String s = ((ByteString) obj).toStringUtf8();
                this.reason_ = s;
                return s;
            }
            return (String) obj;
        }

        @Override
        public ByteString getReasonBytes() {
            Object obj = this.reason_;
            if (obj instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) obj);
                this.reason_ = b;
                return b;
            }
            return (ByteString) obj;
        }

        @Override
        public int getUserID() {
            return this.userID_;
        }

        @Override
        protected FieldAccessorTable internalGetFieldAccessorTable() {
            return Authenticate.connectionAuthenticationStateUpdatedFieldAccessorTable.ensureFieldAccessorsInitialized(ConnectionAuthenticationStateUpdated.class, Builder.class);
        }

        public Builder setAuthenticated(boolean value) {
            this.authenticated_ = value;
            onChanged();
            return this;
        }

        public Builder setReason(String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            this.reason_ = value;
            onChanged();
            return this;
        }

        public Builder setReasonBytes(ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            // Rejects bytes that are not valid UTF-8 before they are stored, matching the check
            // the parser makes.
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.reason_ = value;
            onChanged();
            return this;
        }

        public Builder setUserID(int value) {
            this.userID_ = value;
            onChanged();
            return this;
        }

        private Builder() {
            maybeForceBuilderInitialization();
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            super.addRepeatedField(field, value);
            return this;
        }

        @Override
        public ConnectionAuthenticationStateUpdated build() {
            ConnectionAuthenticationStateUpdated result = buildPartial();
            // The Builder's isInitialized always returns true, so this never throws in practice.
            if (!result.isInitialized()) {
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }
            return result;
        }

        @Override
        public ConnectionAuthenticationStateUpdated buildPartial() {
            // Copies the current values into a new message; reason_ is passed over in whatever
            // form it holds, and both forms are immutable.
            ConnectionAuthenticationStateUpdated result = new ConnectionAuthenticationStateUpdated(this);
            result.authenticated_ = this.authenticated_;
            result.reason_ = this.reason_;
            result.userID_ = this.userID_;
            onBuilt();
            return result;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            super.clearField(field);
            return this;
        }

        @Override
        public ConnectionAuthenticationStateUpdated getDefaultInstanceForType() {
            return ConnectionAuthenticationStateUpdated.getDefaultInstance();
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            super.setField(field, value);
            return this;
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            super.setRepeatedField(field, index, value);
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            super.setUnknownFieldsProto3(unknownFields);
            return this;
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            super.clearOneof(oneof);
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return super.mergeUnknownFields(unknownFields);
        }

        @Override
        public Builder clear() {
            // Returns every field to its proto3 default; the superclass clear handles the shared
            // builder state.
            super.clear();
            this.authenticated_ = false;
            this.reason_ = "";
            this.userID_ = 0;
            return this;
        }

        private Builder(BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        @Override
        public Builder clone() {
            return super.clone();
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof ConnectionAuthenticationStateUpdated) {
                return mergeFrom((ConnectionAuthenticationStateUpdated) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeFrom(ConnectionAuthenticationStateUpdated other) {
            // The default instance has nothing to contribute, so the identity check returns early.
            if (other == ConnectionAuthenticationStateUpdated.getDefaultInstance()) {
                return this;
            }
            // Only non-default values overwrite, so merging cannot reset a field: merging a
            // message with authenticated false into a builder holding true leaves it true.
            if (other.getAuthenticated()) {
                setAuthenticated(other.getAuthenticated());
            }
            if (!other.getReason().isEmpty()) {
                // Copies the stored form directly, whether String or ByteString, so no UTF-8
                // conversion is needed.
                this.reason_ = other.reason_;
                onChanged();
            }
            if (other.getUserID() != 0) {
                setUserID(other.getUserID());
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            ConnectionAuthenticationStateUpdated parsedMessage = null;
            try {
                // If parsing fails, the partial message is still merged in the finally block
                // before the unwrapped IOException is thrown.
                parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (ConnectionAuthenticationStateUpdated) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }
    }

    /**
     * Parses one ConnectionAuthenticationStateUpdated through the private parsing constructor. A parse failure throws with the
     * partial message attached.
     */
    private static final class ConnectionAuthenticationStateUpdatedParser extends AbstractParser<ConnectionAuthenticationStateUpdated> {

        @Override
        public ConnectionAuthenticationStateUpdated parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new ConnectionAuthenticationStateUpdated(input, extensionRegistry);
        }
    }
}
