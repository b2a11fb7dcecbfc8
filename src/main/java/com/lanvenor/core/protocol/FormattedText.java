/*
 * Holds one piece of formatted content as a protobuf message whose single "type" slot is one of
 * four choices: a Text run with bold and italic flags, a List of further FormattedText items, a
 * Smiley carrying a json string, or a Link with href, text and style flags. Because a List
 * contains FormattedText items, content nests to any depth. Each message type is an immutable
 * object with three companions: a Builder that gathers values and copies them out in buildPartial,
 * a Parser that reads wire bytes through a private stream constructor, and the serializer pair
 * getSerializedSize and writeTo. Descriptors and reflection tables come from
 * FormattedTextOuterClass. The chosen member is tracked by typeCaseNumber and typeValue, and those
 * two fields must always change together.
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
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Immutable message holding at most one of Text, List, Smiley or Link, selected by typeCaseNumber.
 * Instances come only from the stream-parsing constructor, the empty constructor behind
 * DEFAULT_INSTANCE, or Builder.buildPartial. Size and hash are cached on the instance after the
 * first computation, which is valid because nothing changes it after construction.
 */
public final class FormattedText extends GeneratedMessageV3 implements FormattedTextOrBuilder {
    /**
     * Field numbers of the four oneof members. They match the tags the parser checks, since a tag
     * is the field number shifted left three bits plus wire type 2 for an embedded message; for
     * link that is 4 << 3 | 2 = 34.
     */
    public static final int LINK_FIELD_NUMBER = 4;
    public static final int LIST_FIELD_NUMBER = 2;
    public static final int SMILEY_FIELD_NUMBER = 3;
    public static final int TEXT_FIELD_NUMBER = 1;
    private static final long serialVersionUID = 0;
    /**
     * The one shared empty message, with case 0 and no value. newBuilder starts from it, and
     * toBuilder and Builder.mergeFrom use identity with it as a shortcut, so it must stay the
     * single default object.
     */
    private static final FormattedText DEFAULT_INSTANCE = new FormattedText();
    /**
     * One stateless parser reused by every static parseFrom overload and by getParserForType.
     */
    private static final Parser<FormattedText> PARSER = new FormattedTextParser();
    /**
     * Records which member is set: 0 for none, 1 text, 2 list, 3 smiley, 4 link, the same numbers
     * TypeCase uses. Every getter and the serializer cast typeValue according to this number, so a
     * mismatch between the two fields would cause a ClassCastException.
     */
    private int typeCaseNumber = 0;
    /**
     * Cache for isInitialized: -1 means not yet computed and 1 means initialized.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds a Text, List, Smiley or Link, matching typeCaseNumber. When the case is 0 it is unset
     * and is never read.
     */
    private Object typeValue;

    private FormattedText() {
    }

    /**
     * Reads one FormattedText tag by tag until readTag returns 0, which happens at the end of the
     * input or at the end of the enclosing length-limited message. A null extension registry is
     * rejected up front even though this type declares no extensions.
     */
    private FormattedText(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        this();
        if (extensionRegistry == null) {
            throw new NullPointerException();
        }
        // Fields this type does not recognize are collected here, so they survive a parse and are
        // written back out by writeTo.
        UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
        boolean done = false;
        while (!done) {
            try {
                try {
                    // A tag packs the field number and the wire type together; each branch below
                    // matches one complete tag value.
                    int tag = input.readTag();
                    if (tag == 0) {
                        done = true;
                    } else if (tag == 10) {
                        Text.Builder subBuilder = null;
                        // If a Text was already read earlier in the same input, the new one is
                        // merged into it instead of replacing it, which is the protobuf rule for a
                        // repeated singular message field. A previous value of a different kind is
                        // simply replaced, because subBuilder stays null.
                        if (this.typeCaseNumber == 1) {
                            subBuilder = ((Text) this.typeValue).toBuilder();
                        }
                        // readMessage limits the nested read to the sub-message's declared length,
                        // so the Text parser stops at its own end and then returns the parsed
                        // value.
                        this.typeValue = input.readMessage(Text.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((Text) this.typeValue);
                            // buildPartial skips the initialization check. None of these member
                            // types has required fields, so nothing is lost by skipping it.
                            this.typeValue = subBuilder.buildPartial();
                        }
                        // The case is set only after a successful read. If readMessage throws,
                        // typeValue and typeCaseNumber still hold their earlier, consistent
                        // values.
                        this.typeCaseNumber = 1;
                    } else if (tag == 18) {
                        List.Builder subBuilder = null;
                        if (this.typeCaseNumber == 2) {
                            subBuilder = ((List) this.typeValue).toBuilder();
                        }
                        this.typeValue = input.readMessage(List.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((List) this.typeValue);
                            this.typeValue = subBuilder.buildPartial();
                        }
                        this.typeCaseNumber = 2;
                    } else if (tag == 26) {
                        Smiley.Builder subBuilder = null;
                        if (this.typeCaseNumber == 3) {
                            subBuilder = ((Smiley) this.typeValue).toBuilder();
                        }
                        this.typeValue = input.readMessage(Smiley.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((Smiley) this.typeValue);
                            this.typeValue = subBuilder.buildPartial();
                        }
                        this.typeCaseNumber = 3;
                    } else if (tag == 34) {
                        Link.Builder subBuilder = null;
                        if (this.typeCaseNumber == 4) {
                            subBuilder = ((Link) this.typeValue).toBuilder();
                        }
                        this.typeValue = input.readMessage(Link.parser(), extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom((Link) this.typeValue);
                            this.typeValue = subBuilder.buildPartial();
                        }
                        this.typeCaseNumber = 4;
                    } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                        done = true;
                    }
                } catch (InvalidProtocolBufferException e) {
                    // The partly filled message is attached to the exception, so Builder.mergeFrom
                    // can recover what was read before the error.
                    throw e.setUnfinishedMessage(this);
                } catch (IOException e) {
                    // Plain I/O failures are wrapped so callers see a single exception type, and
                    // the wrapper still carries the partial message.
                    throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                }
            } catch (Throwable th) {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
                throw th;
            }
        }
        // On normal completion the collected unknown fields are frozen into an immutable set.
        // makeExtensionsImmutable finds nothing to freeze on this non-extendable type.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
    }

    /**
     * Used only by Builder.buildPartial, which fills in typeValue and typeCaseNumber right after
     * this call.
     */
    private FormattedText(GeneratedMessageV3.Builder<?> builder) {
        super(builder);
    }

    public static FormattedText getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static final Descriptors.Descriptor getDescriptor() {
        return FormattedTextOuterClass.formattedTextDescriptor;
    }

    /**
     * Because the start point is the default instance, toBuilder takes its shortcut and returns a
     * fresh, empty Builder without any merging.
     */
    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    /**
     * Reads a varint length prefix and then exactly that many bytes. This lets several messages be
     * read one after another from the same stream.
     */
    public static FormattedText parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
    }

    /**
     * Strict whole-buffer parse. PARSER rejects trailing garbage or truncated data with
     * InvalidProtocolBufferException.
     */
    public static FormattedText parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static Parser<FormattedText> parser() {
        return PARSER;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FormattedText)) {
            return super.equals(obj);
        }
        FormattedText other = (FormattedText) obj;
        // The case is compared first. An empty Text and an empty Link are therefore unequal, even
        // though both values are defaults.
        boolean result = getTypeCase().equals(other.getTypeCase());
        if (result) {
            // With case 0 on both sides no branch runs, and only the unknown fields decide
            // equality.
            switch (this.typeCaseNumber) {
                case 1:
                    result = result && getText().equals(other.getText());
                    break;
                case 2:
                    result = result && getList().equals(other.getList());
                    break;
                case 3:
                    result = result && getSmiley().equals(other.getSmiley());
                    break;
                case 4:
                    result = result && getLink().equals(other.getLink());
                    break;
            }
            return result && this.unknownFields.equals(other.unknownFields);
        }
        return false;
    }

    @Override
    public Link getLink() {
        if (this.typeCaseNumber == 4) {
            return (Link) this.typeValue;
        }
        return Link.getDefaultInstance();
    }

    @Override
    public LinkOrBuilder getLinkOrBuilder() {
        if (this.typeCaseNumber == 4) {
            return (Link) this.typeValue;
        }
        return Link.getDefaultInstance();
    }

    @Override
    public List getList() {
        if (this.typeCaseNumber == 2) {
            return (List) this.typeValue;
        }
        return List.getDefaultInstance();
    }

    @Override
    public ListOrBuilder getListOrBuilder() {
        if (this.typeCaseNumber == 2) {
            return (List) this.typeValue;
        }
        return List.getDefaultInstance();
    }

    @Override
    public Parser<FormattedText> getParserForType() {
        return PARSER;
    }

    @Override
    public int getSerializedSize() {
        int output = this.memoizedSize;
        if (output != -1) {
            return output;
        }
        int size = 0;
        if (this.typeCaseNumber == 1) {
            size += CodedOutputStream.computeMessageSize(1, (Text) this.typeValue);
        }
        if (this.typeCaseNumber == 2) {
            size += CodedOutputStream.computeMessageSize(2, (List) this.typeValue);
        }
        if (this.typeCaseNumber == 3) {
            size += CodedOutputStream.computeMessageSize(3, (Smiley) this.typeValue);
        }
        if (this.typeCaseNumber == 4) {
            size += CodedOutputStream.computeMessageSize(4, (Link) this.typeValue);
        }
        // Unknown fields are added so that a parsed message re-serializes at its full original
        // size.
        this.memoizedSize = size + this.unknownFields.getSerializedSize();
        return this.memoizedSize;
    }

    @Override
    public Smiley getSmiley() {
        if (this.typeCaseNumber == 3) {
            return (Smiley) this.typeValue;
        }
        return Smiley.getDefaultInstance();
    }

    @Override
    public SmileyOrBuilder getSmileyOrBuilder() {
        if (this.typeCaseNumber == 3) {
            return (Smiley) this.typeValue;
        }
        return Smiley.getDefaultInstance();
    }

    @Override
    public Text getText() {
        if (this.typeCaseNumber == 1) {
            return (Text) this.typeValue;
        }
        return Text.getDefaultInstance();
    }

    @Override
    public TextOrBuilder getTextOrBuilder() {
        if (this.typeCaseNumber == 1) {
            return (Text) this.typeValue;
        }
        return Text.getDefaultInstance();
    }

    @Override
    public TypeCase getTypeCase() {
        return TypeCase.forNumber(this.typeCaseNumber);
    }

    @Override
    public final UnknownFieldSet getUnknownFields() {
        return this.unknownFields;
    }

    @Override
    public boolean hasLink() {
        return this.typeCaseNumber == 4;
    }

    @Override
    public boolean hasList() {
        return this.typeCaseNumber == 2;
    }

    @Override
    public boolean hasSmiley() {
        return this.typeCaseNumber == 3;
    }

    @Override
    public boolean hasText() {
        return this.typeCaseNumber == 1;
    }

    @Override
    public int hashCode() {
        int hash = this.memoizedHashCode;
        if (hash != 0) {
            return hash;
        }
        hash = 779 + getDescriptor().hashCode();
        switch (this.typeCaseNumber) {
            case 1:
                // The case number is folded in before the value hash, so the same-looking defaults
                // under different cases hash apart. This matches equals, which also compares cases
                // first.
                hash = (hash * 37 + 1) * 53 + getText().hashCode();
                break;
            case 2:
                hash = (hash * 37 + 2) * 53 + getList().hashCode();
                break;
            case 3:
                hash = (hash * 37 + 3) * 53 + getSmiley().hashCode();
                break;
            case 4:
                hash = (hash * 37 + 4) * 53 + getLink().hashCode();
                break;
        }
        hash = (hash * 29) + this.unknownFields.hashCode();
        this.memoizedHashCode = hash;
        return hash;
    }

    @Override
    protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
        return FormattedTextOuterClass.formattedTextAccessorTable.ensureFieldAccessorsInitialized(FormattedText.class, Builder.class);
    }

    @Override
    public final boolean isInitialized() {
        byte isInitialized = this.memoizedIsInitialized;
        if (isInitialized == (byte) 1) {
            return true;
        }
        if (isInitialized == (byte) 0) {
            return false;
        }
        this.memoizedIsInitialized = (byte) 1;
        return true;
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        if (this.typeCaseNumber == 1) {
            output.writeMessage(1, (Text) this.typeValue);
        }
        if (this.typeCaseNumber == 2) {
            output.writeMessage(2, (List) this.typeValue);
        }
        if (this.typeCaseNumber == 3) {
            output.writeMessage(3, (Smiley) this.typeValue);
        }
        if (this.typeCaseNumber == 4) {
            output.writeMessage(4, (Link) this.typeValue);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public FormattedText getDefaultInstanceForType() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public Builder toBuilder() {
        return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    public Builder newBuilderForType() {
        return newBuilder();
    }

    @Override
    protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
        return new Builder(parent);
    }

    public static Builder newBuilder(FormattedText prototype) {
        // For a non-default prototype this matches prototype.toBuilder(). Merging into an empty
        // Builder copies the active member and the unknown fields.
        return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Delimited read with an extension registry. No extensions are declared on this type, so the
     * registry only satisfies the non-null check in the parsing constructor.
     */
    public static FormattedText parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }

    public static FormattedText parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    /**
     * All parseFrom overloads delegate to PARSER and treat the whole input as one message. The
     * InputStream and CodedInputStream forms go through parseWithIOException, so underlying stream
     * errors surface as IOException instead of being wrapped.
     */
    public static FormattedText parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FormattedText parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FormattedText parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static FormattedText parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data, extensionRegistry);
    }

    public static FormattedText parseFrom(InputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static FormattedText parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public static FormattedText parseFrom(CodedInputStream input) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input);
    }

    public static FormattedText parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
    }

    public interface ListOrBuilder extends MessageOrBuilder {
        /**
         * Read view shared by List and List.Builder. Item indexes run from 0 to getItemsCount() -
         * 1; an index outside that range throws from the backing list.
         */
        FormattedText getItems(int i);

        int getItemsCount();

        java.util.List<FormattedText> getItemsList();

        FormattedTextOrBuilder getItemsOrBuilder(int i);

        java.util.List<? extends FormattedTextOrBuilder> getItemsOrBuilderList();
    }

    public interface LinkOrBuilder extends MessageOrBuilder {
        /**
         * Read view shared by Link and Link.Builder. Each string can be read as a String or as its
         * UTF-8 bytes, and both forms hold the same content.
         */
        boolean getBold();

        String getHref();

        ByteString getHrefBytes();

        boolean getItalic();

        String getText();

        ByteString getTextBytes();
    }

    public interface SmileyOrBuilder extends MessageOrBuilder {
        /**
         * Read view shared by Smiley and its Builder. The json string is available in both String
         * and byte form.
         */
        String getJson();

        ByteString getJsonBytes();
    }

    public interface TextOrBuilder extends MessageOrBuilder {
        /**
         * Read view shared by Text and its Builder: the text in String or byte form, plus the two
         * style flags.
         */
        boolean getBold();

        boolean getItalic();

        String getText();

        ByteString getTextBytes();
    }

    /**
     * Names the active oneof member. Its numbers equal the member field numbers, with 0 meaning
     * none is set.
     */
    public enum TypeCase implements Internal.EnumLite {
        TEXT(1),
        LIST(2),
        SMILEY(3),
        LINK(4),
        TYPE_NOT_SET(0);

        private final int number;

        private TypeCase(int value) {
            this.number = value;
        }

        @Deprecated
        public static TypeCase valueOf(int value) {
            return forNumber(value);
        }

        public static TypeCase forNumber(int value) {
            // Returns null for any number outside 0 to 4, for example forNumber(5). Callers that
            // pass numbers from outside this type must check for null.
            if (value == 0) {
                return TYPE_NOT_SET;
            }
            if (value == 1) {
                return TEXT;
            }
            if (value == 2) {
                return LIST;
            }
            if (value == 3) {
                return SMILEY;
            }
            if (value != 4) {
                return null;
            }
            return LINK;
        }

        @Override
        public int getNumber() {
            return this.number;
        }
    }

    /**
     * Immutable message with href (field 1), text (field 2), bold (field 3) and italic (field 4).
     * Empty strings and false are the default values, and the serializer leaves them out.
     */
    public static final class Link extends GeneratedMessageV3 implements LinkOrBuilder {
        public static final int BOLD_FIELD_NUMBER = 3;
        public static final int HREF_FIELD_NUMBER = 1;
        public static final int ITALIC_FIELD_NUMBER = 4;
        public static final int TEXT_FIELD_NUMBER = 2;
        private static final long serialVersionUID = 0;
        /**
         * The shared empty Link. The FormattedText getters return it as the fallback, and
         * Builder.mergeFrom compares against it by identity.
         */
        private static final Link DEFAULT_INSTANCE = new Link();
        private static final Parser<Link> PARSER = new LinkParser();
        private byte memoizedIsInitialized = -1;
        private boolean bold;
        /**
         * Holds either a String or a ByteString. getHref and getHrefBytes convert on demand and
         * store the converted form back in this field. volatile makes the swapped reference
         * visible across threads.
         */
        private volatile Object href;
        private boolean italic;
        /**
         * Same dual String-or-ByteString storage as href, converted lazily by getText and
         * getTextBytes.
         */
        private volatile Object text;

        /**
         * Starts every field at the default: empty strings and false, which are also the values
         * serialization skips.
         */
        private Link() {
            this.href = "";
            this.text = "";
            this.bold = false;
            this.italic = false;
        }

        /**
         * Reads Link fields by tag. Tags 10 (href) and 18 (text) are length-delimited strings for
         * fields 1 and 2; tags 24 (bold) and 32 (italic) are varints for fields 3 and 4, since 3
         * << 3 = 24 and 4 << 3 = 32. A repeated tag overwrites the earlier value.
         */
        private Link(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // readStringRequireUtf8 rejects malformed UTF-8 with
                            // InvalidProtocolBufferException instead of substituting characters.
                            this.href = input.readStringRequireUtf8();
                        } else if (tag == 18) {
                            this.text = input.readStringRequireUtf8();
                        } else if (tag == 24) {
                            // readBool reads a varint and treats any nonzero value as true.
                            this.bold = input.readBool();
                        } else if (tag == 32) {
                            this.italic = input.readBool();
                        } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        private Link(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        public static Link getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return FormattedTextOuterClass.linkDescriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Link parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Link parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Parser<Link> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Link)) {
                return super.equals(obj);
            }
            Link other = (Link) obj;
            // Compares field by field through the getters, so an href held as a String equals one
            // held as a ByteString with the same content.
            boolean result = getHref().equals(other.getHref());
            result = result && getText().equals(other.getText());
            result = result && getBold() == other.getBold();
            result = result && getItalic() == other.getItalic();
            return result && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public boolean getBold() {
            return this.bold;
        }

        @Override
        public String getHref() {
            // If the parser or setHrefBytes left bytes here, they are decoded once and the
            // resulting String is cached. A later getHrefBytes call swaps the field back to bytes.
            Object ref = this.href;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.href = s;
            return s;
        }

        @Override
        public ByteString getHrefBytes() {
            // Returns the stored bytes directly, or encodes the String to UTF-8 once and caches
            // the ByteString for the next size or write call.
            Object ref = this.href;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.href = b;
            return b;
        }

        @Override
        public boolean getItalic() {
            return this.italic;
        }

        @Override
        public Parser<Link> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            int size = 0;
            // getHrefBytes runs first and leaves href holding a ByteString, so computeStringSize
            // receives bytes and does not encode the String a second time.
            if (!getHrefBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.href);
            }
            if (!getTextBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(2, this.text);
            }
            // A true flag costs 2 bytes, a one-byte tag plus the value 1. A false flag is skipped
            // entirely.
            if (this.bold) {
                size += CodedOutputStream.computeBoolSize(3, this.bold);
            }
            if (this.italic) {
                size += CodedOutputStream.computeBoolSize(4, this.italic);
            }
            this.memoizedSize = size + this.unknownFields.getSerializedSize();
            return this.memoizedSize;
        }

        @Override
        public String getText() {
            Object ref = this.text;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.text = s;
            return s;
        }

        @Override
        public ByteString getTextBytes() {
            Object ref = this.text;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.text = b;
            return b;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = 779 + getDescriptor().hashCode();
            hash = (hash * 37 + 1) * 53 + getHref().hashCode();
            hash = (hash * 37 + 2) * 53 + getText().hashCode();
            hash = (hash * 37 + 3) * 53 + Internal.hashBoolean(getBold());
            hash = (hash * 37 + 4) * 53 + Internal.hashBoolean(getItalic());
            hash = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return FormattedTextOuterClass.linkAccessorTable.ensureFieldAccessorsInitialized(Link.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == (byte) 1) {
                return true;
            }
            if (b == (byte) 0) {
                return false;
            }
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getHrefBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.href);
            }
            if (!getTextBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 2, this.text);
            }
            if (this.bold) {
                output.writeBool(3, this.bold);
            }
            if (this.italic) {
                output.writeBool(4, this.italic);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public Link getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static Builder newBuilder(Link prototype) {
            // Copies the prototype's non-default fields and unknown fields into a new Builder.
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static Link parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Link parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Link parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Link parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Link parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Link parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Link parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Link parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Link parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Link parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Mutable counterpart of Link with the same four fields. buildPartial copies the values
         * into a new Link, so later edits to the Builder never reach messages already built.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements LinkOrBuilder {
            private boolean bold;
            private Object href;
            private boolean italic;
            private Object text;

            private Builder() {
                // Builders start with empty strings; the boolean fields start false by Java's
                // default.
                this.href = "";
                this.text = "";
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean z = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.href = "";
                this.text = "";
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return FormattedTextOuterClass.linkDescriptor;
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                super.addRepeatedField(field, value);
                return this;
            }

            @Override
            public Link build() {
                // Runs buildPartial and then the initialization check. For Link the check always
                // passes, so build and buildPartial return equivalent results.
                Link result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            @Override
            public Link buildPartial() {
                // The href and text references are copied in whatever form they are held, String
                // or ByteString. Both forms are immutable, so sharing them is fine.
                Link result = new Link(this);
                result.href = this.href;
                result.text = this.text;
                result.bold = this.bold;
                result.italic = this.italic;
                onBuilt();
                return result;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.href = "";
                this.text = "";
                this.bold = false;
                this.italic = false;
                return this;
            }

            public Builder clearBold() {
                this.bold = false;
                onChanged();
                return this;
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                super.clearField(field);
                return this;
            }

            public Builder clearHref() {
                // Restores href to the value held by the empty Link. onChanged tells any parent
                // builder that this one was modified.
                this.href = Link.getDefaultInstance().getHref();
                onChanged();
                return this;
            }

            public Builder clearItalic() {
                this.italic = false;
                onChanged();
                return this;
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                super.clearOneof(oneof);
                return this;
            }

            public Builder clearText() {
                // Restores text to the value held by the empty Link and notifies the parent
                // through onChanged.
                this.text = Link.getDefaultInstance().getText();
                onChanged();
                return this;
            }

            @Override
            public Builder clone() {
                // Copies the Builder through the base class, so the copy starts with the same
                // field values and can be edited separately.
                return (Builder) super.clone();
            }

            @Override
            public boolean getBold() {
                return this.bold;
            }

            @Override
            public Link getDefaultInstanceForType() {
                return Link.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return FormattedTextOuterClass.linkDescriptor;
            }

            @Override
            public String getHref() {
                Object ref = this.href;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.href = s;
                return s;
            }

            @Override
            public ByteString getHrefBytes() {
                Object ref = this.href;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.href = b;
                return b;
            }

            @Override
            public boolean getItalic() {
                return this.italic;
            }

            @Override
            public String getText() {
                Object ref = this.text;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.text = s;
                return s;
            }

            @Override
            public ByteString getTextBytes() {
                Object ref = this.text;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.text = b;
                return b;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return FormattedTextOuterClass.linkAccessorTable.ensureFieldAccessorsInitialized(Link.class, Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Copies only the values in other that are not defaults: non-empty strings and true
             * flags. A merge therefore never clears a field. For example, a Builder with text "x"
             * and bold true, merged with a Link whose text is "y" and bold is false, ends with
             * text "y" and bold true.
             */
            public Builder mergeFrom(Link other) {
                // Merging the shared empty Link would change nothing, so it returns at once.
                if (other == Link.getDefaultInstance()) {
                    return this;
                }
                if (!other.getHref().isEmpty()) {
                    // Copies the stored reference. The getHref call in the condition has already
                    // turned it into a String.
                    this.href = other.href;
                    onChanged();
                }
                if (!other.getText().isEmpty()) {
                    this.text = other.text;
                    onChanged();
                }
                if (other.getBold()) {
                    setBold(other.getBold());
                }
                if (other.getItalic()) {
                    setItalic(other.getItalic());
                }
                // Unknown fields from other are merged into this Builder's set rather than
                // replacing it.
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Link parsedMessage = null;
                try {
                    parsedMessage = Link.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Link) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    // Merge whatever was read, even if parsing stopped early
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof Link) {
                    return mergeFrom((Link) other);
                }
                super.mergeFrom(other);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            /**
             * Stores the flag. Setting false is allowed, and it makes the field equal to its
             * default.
             */
            public Builder setBold(boolean value) {
                this.bold = value;
                onChanged();
                return this;
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                super.setField(field, value);
                return this;
            }

            /**
             * Null is rejected with NullPointerException. An empty string is accepted and counts
             * as unset when serialized.
             */
            public Builder setHref(String value) {
                if (value != null) {
                    this.href = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setHrefBytes(ByteString value) {
                // checkByteStringIsUtf8 throws IllegalArgumentException for invalid UTF-8 before
                // anything is stored, so href always holds decodable text.
                if (value != null) {
                    checkByteStringIsUtf8(value);
                    this.href = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setItalic(boolean value) {
                this.italic = value;
                onChanged();
                return this;
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                super.setRepeatedField(field, index, value);
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public Builder setText(String value) {
                if (value != null) {
                    this.text = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * Same null and UTF-8 checks as setHrefBytes, applied to the text field.
             */
            public Builder setTextBytes(ByteString value) {
                if (value != null) {
                    checkByteStringIsUtf8(value);
                    this.text = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }
        }

        /**
         * Parses one Link through the private parsing constructor. A parse failure throws with the
         * partial message attached.
         */
        private static final class LinkParser extends AbstractParser<Link> {

            @Override
            public Link parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Link(input, extensionRegistry);
            }
        }
    }

    /**
     * Ordered, possibly empty sequence of FormattedText items under field 1. Since items can be
     * List members themselves, lists nest recursively.
     */
    public static final class List extends GeneratedMessageV3 implements ListOrBuilder {
        public static final int ITEMS_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        /**
         * The shared empty List, holding the shared immutable empty list as its items.
         */
        private static final List DEFAULT_INSTANCE = new List();
        private static final Parser<List> PARSER = new ListParser();
        private byte memoizedIsInitialized = -1;
        /**
         * On a finished List this is either the shared empty list or an unmodifiable list, so
         * getItemsList can hand it out directly.
         */
        private java.util.List<FormattedText> items;

        private List() {
            this.items = Collections.emptyList();
        }

        private List(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            // Each tag 10 appends one item, so repeated occurrences accumulate in input order
            // instead of overwriting. Three tag-10 records yield a three-item list.
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            // Bit 1 records that items has been replaced by a private ArrayList. Until then items
            // is the shared empty list, which must be neither added to nor wrapped.
            int mutable_bitField0_ = 0;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            if ((mutable_bitField0_ & 1) != 1) {
                                this.items = new ArrayList<>();
                                mutable_bitField0_ |= 1;
                            }
                            // Each nested item is read with FormattedText's own parser, which may
                            // recurse into List again for nested lists.
                            this.items.add(input.readMessage(FormattedText.parser(), extensionRegistry));
                        } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    // The list is wrapped even on failure, so the partial message exposed through
                    // the exception cannot be modified through getItemsList.
                    if ((mutable_bitField0_ & 1) == 1) {
                        this.items = Collections.unmodifiableList(this.items);
                    }
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            // The read-only wrap happens only if at least one item was added. An empty parse keeps
            // the shared empty list.
            if ((mutable_bitField0_ & 1) == 1) {
                this.items = Collections.unmodifiableList(this.items);
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        private List(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        public static List getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return FormattedTextOuterClass.listDescriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static List parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static List parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Parser<List> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof List)) {
                return super.equals(obj);
            }
            List other = (List) obj;
            // Compares the items in order, so the same items in a different order are not equal.
            boolean result = getItemsList().equals(other.getItemsList());
            return result && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public FormattedText getItems(int index) {
            // Throws IndexOutOfBoundsException for any index outside 0 to getItemsCount() - 1.
            return this.items.get(index);
        }

        @Override
        public int getItemsCount() {
            return this.items.size();
        }

        @Override
        public java.util.List<FormattedText> getItemsList() {
            return this.items;
        }

        @Override
        public FormattedTextOrBuilder getItemsOrBuilder(int index) {
            return this.items.get(index);
        }

        @Override
        public java.util.List<? extends FormattedTextOrBuilder> getItemsOrBuilderList() {
            return this.items;
        }

        @Override
        public Parser<List> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            int size = 0;
            for (int index = 0; index < this.items.size(); index++) {
                size += CodedOutputStream.computeMessageSize(1, this.items.get(index));
            }
            this.memoizedSize = size + this.unknownFields.getSerializedSize();
            return this.memoizedSize;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            int hash = 779 + getDescriptor().hashCode();
            // An empty list adds nothing beyond the descriptor and the unknown fields, so empty
            // Lists all hash alike.
            if (getItemsCount() > 0) {
                hash = ((hash * 37) + 1) * 53;
                hash = hash + getItemsList().hashCode();
            }
            hash = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return FormattedTextOuterClass.listAccessorTable.ensureFieldAccessorsInitialized(List.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == (byte) 1) {
                return true;
            }
            if (b == (byte) 0) {
                return false;
            }
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            for (int i = 0; i < this.items.size(); i++) {
                output.writeMessage(1, this.items.get(i));
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public List getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static Builder newBuilder(List prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static List parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static List parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static List parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static List parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static List parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static List parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static List parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static List parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static List parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static List parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Keeps items in one of two modes. In list mode they sit in items, and bit 0 of bitField0_
         * says whether that list is private and mutable. In field-builder mode, entered through
         * getItemsFieldBuilder, a RepeatedFieldBuilderV3 owns the elements and provides per-item
         * nested builders. Every method checks itemsBuilder_ to pick the mode.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements ListOrBuilder {
            /**
             * Bit value 1 set means items is a private ArrayList this Builder may change. Clear
             * means the list may be shared (the empty list, another List's items, or a list
             * already handed to a built message) and must be copied before any change.
             */
            private int bitField0_;
            private RepeatedFieldBuilderV3<FormattedText, FormattedText.Builder, FormattedTextOrBuilder> itemsBuilder_;
            private java.util.List<FormattedText> items = Collections.emptyList();

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                // When the flag is on, the Builder goes straight into field-builder mode.
                if (GeneratedMessageV3.alwaysUseFieldBuilders) {
                    getItemsFieldBuilder();
                }
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return FormattedTextOuterClass.listDescriptor;
            }

            /**
             * Copy-on-write step. The first change after construction, a build or an adopting
             * merge copies items into a new ArrayList and sets the bit; later changes reuse that
             * copy.
             */
            private void ensureItemsIsMutable() {
                if ((this.bitField0_ & 1) != 1) {
                    this.items = new ArrayList<>(this.items);
                    this.bitField0_ |= 1;
                }
            }

            /**
             * Switches to field-builder mode. The current list and its private flag are handed
             * over, and items is set to null so no list-mode path keeps using the stale list.
             */
            private RepeatedFieldBuilderV3<FormattedText, FormattedText.Builder, FormattedTextOrBuilder> getItemsFieldBuilder() {
                if (this.itemsBuilder_ == null) {
                    this.itemsBuilder_ = new RepeatedFieldBuilderV3<>(this.items, (this.bitField0_ & 1) == 1, getParentForChildren(), isClean());
                    this.items = null;
                }
                return this.itemsBuilder_;
            }

            /**
             * Appends the values in iteration order, making items private first in list mode.
             */
            public Builder addAllItems(Iterable<? extends FormattedText> values) {
                if (this.itemsBuilder_ == null) {
                    ensureItemsIsMutable();
                    AbstractMessageLite.Builder.addAll(values, this.items);
                    onChanged();
                } else {
                    this.itemsBuilder_.addAllMessages(values);
                }
                return this;
            }

            /**
             * In list mode a null value is rejected. In field-builder mode the value goes to
             * addMessage instead.
             */
            public Builder addItems(FormattedText value) {
                if (this.itemsBuilder_ == null) {
                    if (value != null) {
                        ensureItemsIsMutable();
                        this.items.add(value);
                        onChanged();
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    this.itemsBuilder_.addMessage(value);
                }
                return this;
            }

            /**
             * Appends a new empty item and returns its nested Builder, forcing field-builder mode.
             * Edits made through the returned Builder appear in this List when it is built.
             */
            public FormattedText.Builder addItemsBuilder() {
                return (FormattedText.Builder) getItemsFieldBuilder().addBuilder(FormattedText.getDefaultInstance());
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                super.addRepeatedField(field, value);
                return this;
            }

            @Override
            public List build() {
                // Runs buildPartial and then the initialization check, which always passes because
                // no field is required.
                List result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            @Override
            public List buildPartial() {
                List result = new List(this);
                if (this.itemsBuilder_ == null) {
                    if ((this.bitField0_ & 1) == 1) {
                        this.items = Collections.unmodifiableList(this.items);
                        // -2 has every bit set except the lowest, so this clears only bit 0.
                        this.bitField0_ &= -2;
                    }
                    result.items = this.items;
                } else {
                    result.items = this.itemsBuilder_.build();
                }
                onBuilt();
                return result;
            }

            @Override
            public Builder clear() {
                super.clear();
                if (this.itemsBuilder_ == null) {
                    this.items = Collections.emptyList();
                    this.bitField0_ &= -2;
                } else {
                    this.itemsBuilder_.clear();
                }
                return this;
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                super.clearField(field);
                return this;
            }

            public Builder clearItems() {
                // Same reset as clear for the items, plus onChanged so a parent builder sees the
                // change.
                if (this.itemsBuilder_ == null) {
                    this.items = Collections.emptyList();
                    this.bitField0_ &= -2;
                    onChanged();
                } else {
                    this.itemsBuilder_.clear();
                }
                return this;
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                super.clearOneof(oneof);
                return this;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public List getDefaultInstanceForType() {
                return List.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return FormattedTextOuterClass.listDescriptor;
            }

            @Override
            public FormattedText getItems(int index) {
                if (this.itemsBuilder_ == null) {
                    return this.items.get(index);
                }
                return this.itemsBuilder_.getMessage(index);
            }

            /**
             * Forces field-builder mode and returns the nested Builder for the item at index.
             * Later edits through it show up in this List.
             */
            public FormattedText.Builder getItemsBuilder(int index) {
                return (FormattedText.Builder) getItemsFieldBuilder().getBuilder(index);
            }

            /**
             * Forces field-builder mode and returns the item Builders in order.
             */
            public java.util.List<FormattedText.Builder> getItemsBuilderList() {
                return getItemsFieldBuilder().getBuilderList();
            }

            @Override
            public int getItemsCount() {
                if (this.itemsBuilder_ == null) {
                    return this.items.size();
                }
                return this.itemsBuilder_.getCount();
            }

            @Override
            public java.util.List<FormattedText> getItemsList() {
                if (this.itemsBuilder_ == null) {
                    return Collections.unmodifiableList(this.items);
                }
                return this.itemsBuilder_.getMessageList();
            }

            @Override
            public FormattedTextOrBuilder getItemsOrBuilder(int index) {
                if (this.itemsBuilder_ == null) {
                    return this.items.get(index);
                }
                return this.itemsBuilder_.getMessageOrBuilder(index);
            }

            @Override
            public java.util.List<? extends FormattedTextOrBuilder> getItemsOrBuilderList() {
                if (this.itemsBuilder_ != null) {
                    return this.itemsBuilder_.getMessageOrBuilderList();
                }
                return Collections.unmodifiableList(this.items);
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return FormattedTextOuterClass.listAccessorTable.ensureFieldAccessorsInitialized(List.class, Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Appends other's items after the current ones. When this Builder has no items, it
             * adopts other's list directly and clears bit 0, which avoids a copy until the next
             * change.
             */
            public Builder mergeFrom(List other) {
                if (other == List.getDefaultInstance()) {
                    return this;
                }
                if (this.itemsBuilder_ == null) {
                    if (!other.items.isEmpty()) {
                        if (this.items.isEmpty()) {
                            this.items = other.items;
                            this.bitField0_ &= -2;
                        } else {
                            ensureItemsIsMutable();
                            this.items.addAll(other.items);
                        }
                        onChanged();
                    }
                } else if (!other.items.isEmpty()) {
                    // In field-builder mode with no current items, the field builder is disposed
                    // and other's list is adopted in list mode. A field builder is recreated only
                    // when alwaysUseFieldBuilders requires it.
                    if (this.itemsBuilder_.isEmpty()) {
                        this.itemsBuilder_.dispose();
                        this.itemsBuilder_ = null;
                        this.items = other.items;
                        this.bitField0_ &= -2;
                        this.itemsBuilder_ = GeneratedMessageV3.alwaysUseFieldBuilders ? getItemsFieldBuilder() : null;
                    } else {
                        // Otherwise other's items are appended through the field builder, after
                        // the existing ones.
                        this.itemsBuilder_.addAllMessages(other.items);
                    }
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                List parsedMessage = null;
                try {
                    parsedMessage = List.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (List) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    // Merge whatever was read, even if parsing stopped early
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof List) {
                    return mergeFrom((List) other);
                }
                super.mergeFrom(other);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            /**
             * Removes one item, shifting later items down by one. An index out of range throws
             * from the list.
             */
            public Builder removeItems(int index) {
                if (this.itemsBuilder_ == null) {
                    ensureItemsIsMutable();
                    this.items.remove(index);
                    onChanged();
                } else {
                    this.itemsBuilder_.remove(index);
                }
                return this;
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                super.setField(field, value);
                return this;
            }

            /**
             * Replaces the item at index in place. In list mode a null value is rejected.
             */
            public Builder setItems(int index, FormattedText value) {
                if (this.itemsBuilder_ == null) {
                    if (value != null) {
                        ensureItemsIsMutable();
                        this.items.set(index, value);
                        onChanged();
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    this.itemsBuilder_.setMessage(index, value);
                }
                return this;
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                super.setRepeatedField(field, index, value);
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            /**
             * Inserts at index and shifts later items up. An index equal to the count appends.
             */
            public Builder addItems(int index, FormattedText value) {
                if (this.itemsBuilder_ == null) {
                    if (value != null) {
                        ensureItemsIsMutable();
                        this.items.add(index, value);
                        onChanged();
                    } else {
                        throw new NullPointerException();
                    }
                } else {
                    this.itemsBuilder_.addMessage(index, value);
                }
                return this;
            }

            /**
             * The given Builder is built immediately, so later edits to builderForValue do not
             * reach this list.
             */
            public Builder addItems(FormattedText.Builder builderForValue) {
                if (this.itemsBuilder_ == null) {
                    ensureItemsIsMutable();
                    this.items.add(builderForValue.build());
                    onChanged();
                } else {
                    this.itemsBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            public Builder setItems(int index, FormattedText.Builder builderForValue) {
                if (this.itemsBuilder_ == null) {
                    ensureItemsIsMutable();
                    this.items.set(index, builderForValue.build());
                    onChanged();
                } else {
                    this.itemsBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * Inserts a new empty item at index and returns its nested Builder, forcing
             * field-builder mode.
             */
            public FormattedText.Builder addItemsBuilder(int index) {
                return (FormattedText.Builder) getItemsFieldBuilder().addBuilder(index, FormattedText.getDefaultInstance());
            }

            public Builder addItems(int index, FormattedText.Builder builderForValue) {
                if (this.itemsBuilder_ == null) {
                    ensureItemsIsMutable();
                    this.items.add(index, builderForValue.build());
                    onChanged();
                } else {
                    this.itemsBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }
        }

        /**
         * Parses one List through the private parsing constructor. A parse failure throws with the
         * partial message attached.
         */
        private static final class ListParser extends AbstractParser<List> {

            @Override
            public List parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new List(input, extensionRegistry);
            }
        }
    }

    /**
     * Message with one string field, json (field 1). Nothing here parses or checks the content
     * beyond requiring valid UTF-8.
     */
    public static final class Smiley extends GeneratedMessageV3 implements SmileyOrBuilder {
        public static final int JSON_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final Smiley DEFAULT_INSTANCE = new Smiley();
        private static final Parser<Smiley> PARSER = new SmileyParser();
        private byte memoizedIsInitialized = -1;
        /**
         * Holds a String or a ByteString, swapped lazily by getJson and getJsonBytes.
         */
        private volatile Object json;

        private Smiley() {
            this.json = "";
        }

        /**
         * Only tag 10 (field 1, length-delimited) is recognized. A repeated tag overwrites, so the
         * last json in the input wins.
         */
        private Smiley(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.json = input.readStringRequireUtf8();
                        } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        private Smiley(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        public static Smiley getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return FormattedTextOuterClass.smileyDescriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Smiley parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Smiley parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Parser<Smiley> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Smiley)) {
                return super.equals(obj);
            }
            Smiley other = (Smiley) obj;
            // Compares the decoded json text and then the unknown fields.
            boolean result = getJson().equals(other.getJson());
            return result && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public String getJson() {
            // Decodes stored bytes once and caches the String.
            Object ref = this.json;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.json = s;
            return s;
        }

        @Override
        public ByteString getJsonBytes() {
            Object ref = this.json;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.json = b;
            return b;
        }

        @Override
        public Parser<Smiley> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            int size = 0;
            if (!getJsonBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.json);
            }
            this.memoizedSize = size + this.unknownFields.getSerializedSize();
            return this.memoizedSize;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public int hashCode() {
            int i = this.memoizedHashCode;
            if (i != 0) {
                return i;
            }
            // Combines the descriptor hash, the field number 1 and the json hash in one
            // expression, with the same shape as the other types, and then adds the unknown
            // fields.
            i = (((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getJson().hashCode()) * 29;
            int hash = i + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return FormattedTextOuterClass.smileyAccessorTable.ensureFieldAccessorsInitialized(Smiley.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == (byte) 1) {
                return true;
            }
            if (b == (byte) 0) {
                return false;
            }
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getJsonBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.json);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public Smiley getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static Builder newBuilder(Smiley prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static Smiley parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Smiley parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Smiley parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Smiley parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Smiley parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Smiley parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Smiley parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Smiley parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Smiley parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Smiley parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Mutable counterpart of Smiley with one json field. buildPartial copies the reference
         * into a new Smiley.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements SmileyOrBuilder {
            private Object json = "";

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean z = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return FormattedTextOuterClass.smileyDescriptor;
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                super.addRepeatedField(field, value);
                return this;
            }

            @Override
            public Smiley build() {
                Smiley result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            @Override
            public Smiley buildPartial() {
                // Copies json in whatever form it is held and returns a new Smiley, without the
                // required-field check done by build.
                Smiley result = new Smiley(this);
                result.json = this.json;
                onBuilt();
                return result;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.json = "";
                return this;
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                super.clearField(field);
                return this;
            }

            /**
             * Restores json to the value held by the empty Smiley and notifies any parent builder.
             */
            public Builder clearJson() {
                this.json = Smiley.getDefaultInstance().getJson();
                onChanged();
                return this;
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                super.clearOneof(oneof);
                return this;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public Smiley getDefaultInstanceForType() {
                return Smiley.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return FormattedTextOuterClass.smileyDescriptor;
            }

            @Override
            public String getJson() {
                Object ref = this.json;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.json = s;
                return s;
            }

            @Override
            public ByteString getJsonBytes() {
                Object ref = this.json;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.json = b;
                return b;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return FormattedTextOuterClass.smileyAccessorTable.ensureFieldAccessorsInitialized(Smiley.class, Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * A non-empty json replaces the Builder's value and an empty one leaves it unchanged,
             * so a merge can never clear json.
             */
            public Builder mergeFrom(Smiley other) {
                if (other == Smiley.getDefaultInstance()) {
                    return this;
                }
                if (!other.getJson().isEmpty()) {
                    this.json = other.json;
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Smiley parsedMessage = null;
                try {
                    parsedMessage = Smiley.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Smiley) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    // Merge whatever was read, even if parsing stopped early
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof Smiley) {
                    return mergeFrom((Smiley) other);
                }
                super.mergeFrom(other);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                super.setField(field, value);
                return this;
            }

            /**
             * Null is rejected. Any other String is stored without a UTF-8 check, since a Java
             * String is always encodable.
             */
            public Builder setJson(String value) {
                if (value != null) {
                    this.json = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            /**
             * The bytes must be valid UTF-8, otherwise IllegalArgumentException is thrown before
             * anything is stored.
             */
            public Builder setJsonBytes(ByteString value) {
                if (value != null) {
                    checkByteStringIsUtf8(value);
                    this.json = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                super.setRepeatedField(field, index, value);
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }
        }

        /**
         * Parses one Smiley through the private parsing constructor. A parse failure throws with the
         * partial message attached.
         */
        private static final class SmileyParser extends AbstractParser<Smiley> {

            @Override
            public Smiley parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Smiley(input, extensionRegistry);
            }
        }
    }

    /**
     * A run of text with bold (field 2) and italic (field 3) flags. Default values are left out
     * when written.
     */
    public static final class Text extends GeneratedMessageV3 implements TextOrBuilder {
        public static final int BOLD_FIELD_NUMBER = 2;
        public static final int ITALIC_FIELD_NUMBER = 3;
        public static final int TEXT_FIELD_NUMBER = 1;
        private static final long serialVersionUID = 0;
        private static final Text DEFAULT_INSTANCE = new Text();
        private static final Parser<Text> PARSER = new TextParser();
        private byte memoizedIsInitialized = -1;
        private boolean bold;
        private boolean italic;
        /**
         * Holds a String or a ByteString, swapped lazily by getText and getTextBytes.
         */
        private volatile Object text;

        private Text() {
            this.text = "";
            this.bold = false;
            this.italic = false;
        }

        /**
         * Recognizes tag 10 for text, a length-delimited string, and tags 16 and 24 for bold and
         * italic as varints (2 << 3 = 16, 3 << 3 = 24). A repeated tag overwrites.
         */
        private Text(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }
            UnknownFieldSet.Builder unknownFields = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            this.text = input.readStringRequireUtf8();
                        } else if (tag == 16) {
                            this.bold = input.readBool();
                        } else if (tag == 24) {
                            this.italic = input.readBool();
                        } else if (!parseUnknownFieldProto3(input, unknownFields, extensionRegistry, tag)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFields.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFields.build();
            makeExtensionsImmutable();
        }

        private Text(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        public static Text getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return FormattedTextOuterClass.textDescriptor;
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Text parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Text parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Parser<Text> parser() {
            return PARSER;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Text)) {
                return super.equals(obj);
            }
            Text other = (Text) obj;
            // Compares text, then both flags, then the unknown fields. All of them must match.
            boolean result = getText().equals(other.getText());
            result = result && getBold() == other.getBold();
            result = result && getItalic() == other.getItalic();
            return result && this.unknownFields.equals(other.unknownFields);
        }

        @Override
        public boolean getBold() {
            return this.bold;
        }

        @Override
        public boolean getItalic() {
            return this.italic;
        }

        @Override
        public Parser<Text> getParserForType() {
            return PARSER;
        }

        @Override
        public int getSerializedSize() {
            int i = this.memoizedSize;
            if (i != -1) {
                return i;
            }
            int size = 0;
            if (!getTextBytes().isEmpty()) {
                size += GeneratedMessageV3.computeStringSize(1, this.text);
            }
            if (this.bold) {
                size += CodedOutputStream.computeBoolSize(2, this.bold);
            }
            if (this.italic) {
                size += CodedOutputStream.computeBoolSize(3, this.italic);
            }
            this.memoizedSize = size + this.unknownFields.getSerializedSize();
            return this.memoizedSize;
        }

        @Override
        public String getText() {
            // Decodes stored bytes once and caches the String for later reads.
            Object ref = this.text;
            if (ref instanceof String) {
                return (String) ref;
            }
            String s = ((ByteString) ref).toStringUtf8();
            this.text = s;
            return s;
        }

        @Override
        public ByteString getTextBytes() {
            Object ref = this.text;
            if (!(ref instanceof String)) {
                return (ByteString) ref;
            }
            ByteString b = ByteString.copyFromUtf8((String) ref);
            this.text = b;
            return b;
        }

        @Override
        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        @Override
        public int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = 779 + getDescriptor().hashCode();
            hash = (hash * 37 + 1) * 53 + getText().hashCode();
            hash = (hash * 37 + 2) * 53 + Internal.hashBoolean(getBold());
            hash = (hash * 37 + 3) * 53 + Internal.hashBoolean(getItalic());
            hash = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return FormattedTextOuterClass.textAccessorTable.ensureFieldAccessorsInitialized(Text.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            byte b = this.memoizedIsInitialized;
            if (b == (byte) 1) {
                return true;
            }
            if (b == (byte) 0) {
                return false;
            }
            this.memoizedIsInitialized = (byte) 1;
            return true;
        }

        @Override
        public void writeTo(CodedOutputStream output) throws IOException {
            if (!getTextBytes().isEmpty()) {
                GeneratedMessageV3.writeString(output, 1, this.text);
            }
            if (this.bold) {
                output.writeBool(2, this.bold);
            }
            if (this.italic) {
                output.writeBool(3, this.italic);
            }
            this.unknownFields.writeTo(output);
        }

        @Override
        public Text getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        @Override
        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        @Override
        public Builder newBuilderForType() {
            return newBuilder();
        }

        @Override
        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static Builder newBuilder(Text prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public static Text parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Text parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Text parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Text parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Text parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Text parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Text parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Text parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Text parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Text parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        /**
         * Mutable counterpart of Text. buildPartial copies all three fields into a new Text.
         */
        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements TextOrBuilder {
            private boolean bold;
            private boolean italic;
            private Object text;

            private Builder() {
                this.text = "";
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean z = GeneratedMessageV3.alwaysUseFieldBuilders;
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                this.text = "";
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor getDescriptor() {
                return FormattedTextOuterClass.textDescriptor;
            }

            @Override
            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                super.addRepeatedField(field, value);
                return this;
            }

            @Override
            public Text build() {
                Text result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw AbstractMessage.Builder.newUninitializedMessageException(result);
            }

            @Override
            public Text buildPartial() {
                // Copies the three values as they are held and returns the new Text without the
                // initialization check.
                Text result = new Text(this);
                result.text = this.text;
                result.bold = this.bold;
                result.italic = this.italic;
                onBuilt();
                return result;
            }

            @Override
            public Builder clear() {
                super.clear();
                this.text = "";
                this.bold = false;
                this.italic = false;
                return this;
            }

            public Builder clearBold() {
                this.bold = false;
                onChanged();
                return this;
            }

            @Override
            public Builder clearField(Descriptors.FieldDescriptor field) {
                super.clearField(field);
                return this;
            }

            public Builder clearItalic() {
                this.italic = false;
                onChanged();
                return this;
            }

            @Override
            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                super.clearOneof(oneof);
                return this;
            }

            public Builder clearText() {
                // Restores text to the value held by the empty Text and notifies any parent
                // builder.
                this.text = Text.getDefaultInstance().getText();
                onChanged();
                return this;
            }

            @Override
            public Builder clone() {
                return (Builder) super.clone();
            }

            @Override
            public boolean getBold() {
                return this.bold;
            }

            @Override
            public Text getDefaultInstanceForType() {
                return Text.getDefaultInstance();
            }

            @Override
            public Descriptors.Descriptor getDescriptorForType() {
                return FormattedTextOuterClass.textDescriptor;
            }

            @Override
            public boolean getItalic() {
                return this.italic;
            }

            @Override
            public String getText() {
                Object ref = this.text;
                if (ref instanceof String) {
                    return (String) ref;
                }
                String s = ((ByteString) ref).toStringUtf8();
                this.text = s;
                return s;
            }

            @Override
            public ByteString getTextBytes() {
                Object ref = this.text;
                if (!(ref instanceof String)) {
                    return (ByteString) ref;
                }
                ByteString b = ByteString.copyFromUtf8((String) ref);
                this.text = b;
                return b;
            }

            @Override
            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return FormattedTextOuterClass.textAccessorTable.ensureFieldAccessorsInitialized(Text.class, Builder.class);
            }

            @Override
            public final boolean isInitialized() {
                return true;
            }

            /**
             * Copies only non-default values: a non-empty text and true flags. With a Builder
             * holding bold true, merging a Text with bold false and italic true gives bold true
             * and italic true.
             */
            public Builder mergeFrom(Text other) {
                if (other == Text.getDefaultInstance()) {
                    return this;
                }
                if (!other.getText().isEmpty()) {
                    this.text = other.text;
                    onChanged();
                }
                if (other.getBold()) {
                    setBold(other.getBold());
                }
                if (other.getItalic()) {
                    setItalic(other.getItalic());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            @Override
            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Text parsedMessage = null;
                try {
                    parsedMessage = Text.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (Text) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    // Merge whatever was read, even if parsing stopped early
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            @Override
            public Builder mergeFrom(Message other) {
                if (other instanceof Text) {
                    return mergeFrom((Text) other);
                }
                super.mergeFrom(other);
                return this;
            }

            @Override
            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.mergeUnknownFields(unknownFields);
            }

            public Builder setBold(boolean value) {
                this.bold = value;
                onChanged();
                return this;
            }

            @Override
            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                super.setField(field, value);
                return this;
            }

            public Builder setItalic(boolean value) {
                this.italic = value;
                onChanged();
                return this;
            }

            @Override
            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                super.setRepeatedField(field, index, value);
                return this;
            }

            @Override
            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return (Builder) super.setUnknownFieldsProto3(unknownFields);
            }

            public Builder setText(String value) {
                // Null is rejected with NullPointerException. An empty string is stored and counts
                // as unset when serialized.
                if (value != null) {
                    this.text = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }

            public Builder setTextBytes(ByteString value) {
                // The bytes must be valid UTF-8, otherwise IllegalArgumentException is thrown and
                // text keeps its old value.
                if (value != null) {
                    checkByteStringIsUtf8(value);
                    this.text = value;
                    onChanged();
                    return this;
                }
                throw new NullPointerException();
            }
        }

        /**
         * Parses one Text through the private parsing constructor. A parse failure throws with the
         * partial message attached.
         */
        private static final class TextParser extends AbstractParser<Text> {

            @Override
            public Text parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Text(input, extensionRegistry);
            }
        }
    }

    /**
     * Mirrors the message's oneof with typeCaseNumber and typeValue. For each member it may also
     * hold a SingleFieldBuilderV3, created on demand by the get...Builder methods. When the field
     * builder for the active member exists, it owns the value and typeValue is not read for that
     * member.
     */
    public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements FormattedTextOrBuilder {
        private SingleFieldBuilderV3<Link, Link.Builder, LinkOrBuilder> linkBuilder_;
        private SingleFieldBuilderV3<List, List.Builder, ListOrBuilder> listBuilder_;
        private SingleFieldBuilderV3<Smiley, Smiley.Builder, SmileyOrBuilder> smileyBuilder_;
        private SingleFieldBuilderV3<Text, Text.Builder, TextOrBuilder> textBuilder_;
        /**
         * Same numbering as the message: 0 for none, 1 to 4 for text, list, smiley and link.
         */
        private int typeCaseNumber = 0;
        private Object typeValue;

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private void maybeForceBuilderInitialization() {
            boolean z = GeneratedMessageV3.alwaysUseFieldBuilders;
        }

        private Builder(GeneratedMessageV3.BuilderParent parent) {
            super(parent);
            maybeForceBuilderInitialization();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return FormattedTextOuterClass.formattedTextDescriptor;
        }

        @Override
        public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
            super.addRepeatedField(field, value);
            return this;
        }

        @Override
        public FormattedText build() {
            // Runs buildPartial and then the initialization check, which always passes for this
            // type.
            FormattedText result = buildPartial();
            if (result.isInitialized()) {
                return result;
            }
            throw AbstractMessage.Builder.newUninitializedMessageException(result);
        }

        @Override
        public FormattedText buildPartial() {
            FormattedText result = new FormattedText(this);
            if (this.typeCaseNumber == 1) {
                if (this.textBuilder_ == null) {
                    result.typeValue = this.typeValue;
                } else {
                    result.typeValue = this.textBuilder_.build();
                }
            }
            if (this.typeCaseNumber == 2) {
                if (this.listBuilder_ == null) {
                    result.typeValue = this.typeValue;
                } else {
                    result.typeValue = this.listBuilder_.build();
                }
            }
            if (this.typeCaseNumber == 3) {
                if (this.smileyBuilder_ == null) {
                    result.typeValue = this.typeValue;
                } else {
                    result.typeValue = this.smileyBuilder_.build();
                }
            }
            if (this.typeCaseNumber == 4) {
                if (this.linkBuilder_ == null) {
                    result.typeValue = this.typeValue;
                } else {
                    result.typeValue = this.linkBuilder_.build();
                }
            }
            // The case is copied after typeValue, so the result's two fields agree.
            result.typeCaseNumber = this.typeCaseNumber;
            onBuilt();
            return result;
        }

        @Override
        public Builder clear() {
            super.clear();
            this.typeCaseNumber = 0;
            this.typeValue = null;
            return this;
        }

        @Override
        public Builder clearField(Descriptors.FieldDescriptor field) {
            super.clearField(field);
            return this;
        }

        public Builder clearLink() {
            // With a field builder, the case is reset only if link was active, but the field
            // builder is emptied either way. Without one, nothing happens unless link is active.
            // Clearing an inactive member leaves the active one alone, so clearLink while text is
            // set keeps the text.
            if (this.linkBuilder_ != null) {
                if (this.typeCaseNumber == 4) {
                    this.typeCaseNumber = 0;
                    this.typeValue = null;
                }
                this.linkBuilder_.clear();
            } else if (this.typeCaseNumber == 4) {
                this.typeCaseNumber = 0;
                this.typeValue = null;
                onChanged();
            }
            return this;
        }

        public Builder clearList() {
            // Same rule as clearLink for the list member: the case is reset only if list was
            // active.
            if (this.listBuilder_ != null) {
                if (this.typeCaseNumber == 2) {
                    this.typeCaseNumber = 0;
                    this.typeValue = null;
                }
                this.listBuilder_.clear();
            } else if (this.typeCaseNumber == 2) {
                this.typeCaseNumber = 0;
                this.typeValue = null;
                onChanged();
            }
            return this;
        }

        @Override
        public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
            super.clearOneof(oneof);
            return this;
        }

        public Builder clearSmiley() {
            // Same rule as clearLink for the smiley member.
            if (this.smileyBuilder_ != null) {
                if (this.typeCaseNumber == 3) {
                    this.typeCaseNumber = 0;
                    this.typeValue = null;
                }
                this.smileyBuilder_.clear();
            } else if (this.typeCaseNumber == 3) {
                this.typeCaseNumber = 0;
                this.typeValue = null;
                onChanged();
            }
            return this;
        }

        public Builder clearText() {
            // Same rule as clearLink for the text member.
            if (this.textBuilder_ != null) {
                if (this.typeCaseNumber == 1) {
                    this.typeCaseNumber = 0;
                    this.typeValue = null;
                }
                this.textBuilder_.clear();
            } else if (this.typeCaseNumber == 1) {
                this.typeCaseNumber = 0;
                this.typeValue = null;
                onChanged();
            }
            return this;
        }

        public Builder clearType() {
            // Drops whichever member is set, whatever it is, and notifies any parent builder.
            this.typeCaseNumber = 0;
            this.typeValue = null;
            onChanged();
            return this;
        }

        @Override
        public Builder clone() {
            return (Builder) super.clone();
        }

        @Override
        public FormattedText getDefaultInstanceForType() {
            return FormattedText.getDefaultInstance();
        }

        @Override
        public Descriptors.Descriptor getDescriptorForType() {
            return FormattedTextOuterClass.formattedTextDescriptor;
        }

        @Override
        public Link getLink() {
            if (this.linkBuilder_ == null) {
                if (this.typeCaseNumber == 4) {
                    return (Link) this.typeValue;
                }
                return Link.getDefaultInstance();
            } else if (this.typeCaseNumber == 4) {
                return this.linkBuilder_.getMessage();
            } else {
                return Link.getDefaultInstance();
            }
        }

        public Link.Builder getLinkBuilder() {
            // Creates the nested field builder if needed and switches the oneof to link. Merely
            // calling it makes hasLink true and replaces whichever member was active; a set Text,
            // for example, gives way to an empty Link.
            return getLinkFieldBuilder().getBuilder();
        }

        @Override
        public LinkOrBuilder getLinkOrBuilder() {
            if (this.typeCaseNumber == 4 && this.linkBuilder_ != null) {
                return this.linkBuilder_.getMessageOrBuilder();
            }
            if (this.typeCaseNumber == 4) {
                return (Link) this.typeValue;
            }
            return Link.getDefaultInstance();
        }

        @Override
        public List getList() {
            if (this.listBuilder_ == null) {
                if (this.typeCaseNumber == 2) {
                    return (List) this.typeValue;
                }
                return List.getDefaultInstance();
            } else if (this.typeCaseNumber == 2) {
                return this.listBuilder_.getMessage();
            } else {
                return List.getDefaultInstance();
            }
        }

        public List.Builder getListBuilder() {
            // Switches the oneof to list and returns a nested List.Builder. Items added through it
            // appear when this Builder is built.
            return getListFieldBuilder().getBuilder();
        }

        @Override
        public ListOrBuilder getListOrBuilder() {
            if (this.typeCaseNumber == 2 && this.listBuilder_ != null) {
                return this.listBuilder_.getMessageOrBuilder();
            }
            if (this.typeCaseNumber == 2) {
                return (List) this.typeValue;
            }
            return List.getDefaultInstance();
        }

        @Override
        public Smiley getSmiley() {
            if (this.smileyBuilder_ == null) {
                if (this.typeCaseNumber == 3) {
                    return (Smiley) this.typeValue;
                }
                return Smiley.getDefaultInstance();
            } else if (this.typeCaseNumber == 3) {
                return this.smileyBuilder_.getMessage();
            } else {
                return Smiley.getDefaultInstance();
            }
        }

        public Smiley.Builder getSmileyBuilder() {
            // Switches the oneof to smiley and returns its nested Builder, starting from the
            // current Smiley or an empty one.
            return getSmileyFieldBuilder().getBuilder();
        }

        @Override
        public SmileyOrBuilder getSmileyOrBuilder() {
            if (this.typeCaseNumber == 3 && this.smileyBuilder_ != null) {
                return this.smileyBuilder_.getMessageOrBuilder();
            }
            if (this.typeCaseNumber == 3) {
                return (Smiley) this.typeValue;
            }
            return Smiley.getDefaultInstance();
        }

        @Override
        public Text getText() {
            if (this.textBuilder_ == null) {
                if (this.typeCaseNumber == 1) {
                    return (Text) this.typeValue;
                }
                return Text.getDefaultInstance();
            } else if (this.typeCaseNumber == 1) {
                return this.textBuilder_.getMessage();
            } else {
                return Text.getDefaultInstance();
            }
        }

        public Text.Builder getTextBuilder() {
            // Switches the oneof to text and returns its nested Builder, starting from the current
            // Text or an empty one.
            return getTextFieldBuilder().getBuilder();
        }

        @Override
        public TextOrBuilder getTextOrBuilder() {
            if (this.typeCaseNumber == 1 && this.textBuilder_ != null) {
                return this.textBuilder_.getMessageOrBuilder();
            }
            if (this.typeCaseNumber == 1) {
                return (Text) this.typeValue;
            }
            return Text.getDefaultInstance();
        }

        @Override
        public TypeCase getTypeCase() {
            return TypeCase.forNumber(this.typeCaseNumber);
        }

        @Override
        public boolean hasLink() {
            return this.typeCaseNumber == 4;
        }

        @Override
        public boolean hasList() {
            return this.typeCaseNumber == 2;
        }

        @Override
        public boolean hasSmiley() {
            return this.typeCaseNumber == 3;
        }

        @Override
        public boolean hasText() {
            return this.typeCaseNumber == 1;
        }

        @Override
        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return FormattedTextOuterClass.formattedTextAccessorTable.ensureFieldAccessorsInitialized(FormattedText.class, Builder.class);
        }

        @Override
        public final boolean isInitialized() {
            return true;
        }

        /**
         * Dispatches on other's case. A different member is replaced, and the same member is
         * merged field by field; an other with case none contributes only its unknown fields.
         */
        public Builder mergeFrom(FormattedText other) {
            if (other == FormattedText.getDefaultInstance()) {
                return this;
            }
            switch (other.getTypeCase()) {
                case TEXT:
                    mergeText(other.getText());
                    break;
                case LIST:
                    mergeList(other.getList());
                    break;
                case SMILEY:
                    mergeSmiley(other.getSmiley());
                    break;
                case LINK:
                    mergeLink(other.getLink());
                    break;
                default:
                    break;
            }
            mergeUnknownFields(other.unknownFields);
            onChanged();
            return this;
        }

        @Override
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            FormattedText parsedMessage = null;
            try {
                parsedMessage = FormattedText.PARSER.parsePartialFrom(input, extensionRegistry);
            } catch (InvalidProtocolBufferException e) {
                parsedMessage = (FormattedText) e.getUnfinishedMessage();
                throw e.unwrapIOException();
            } finally {
                // Merge whatever was read, even if parsing stopped early
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
            }
            return this;
        }

        @Override
        public Builder mergeFrom(Message other) {
            if (other instanceof FormattedText) {
                return mergeFrom((FormattedText) other);
            }
            super.mergeFrom(other);
            return this;
        }

        public Builder mergeLink(Link value) {
            // Without a field builder, if link is not active or holds the empty Link, value simply
            // replaces typeValue. Otherwise the current Link and value are merged through
            // Link.Builder, so value's non-default fields win: current href "a" with bold true,
            // plus value href "b", gives href "b" with bold true.
            if (this.linkBuilder_ == null) {
                if (this.typeCaseNumber != 4 || this.typeValue == Link.getDefaultInstance()) {
                    this.typeValue = value;
                } else {
                    this.typeValue = Link.newBuilder((Link) this.typeValue).mergeFrom(value).buildPartial();
                }
                onChanged();
            } else {
                if (this.typeCaseNumber == 4) {
                    this.linkBuilder_.mergeFrom(value);
                }
                this.linkBuilder_.setMessage(value);
            }
            // Every path ends with link active, replacing any other member.
            this.typeCaseNumber = 4;
            return this;
        }

        public Builder mergeList(List value) {
            // Same rule as mergeLink: the incoming List replaces a different or empty member.
            // Otherwise its items are appended after the existing ones through
            // List.Builder.mergeFrom.
            if (this.listBuilder_ == null) {
                if (this.typeCaseNumber != 2 || this.typeValue == List.getDefaultInstance()) {
                    this.typeValue = value;
                } else {
                    this.typeValue = List.newBuilder((List) this.typeValue).mergeFrom(value).buildPartial();
                }
                onChanged();
            } else {
                if (this.typeCaseNumber == 2) {
                    this.listBuilder_.mergeFrom(value);
                }
                this.listBuilder_.setMessage(value);
            }
            this.typeCaseNumber = 2;
            return this;
        }

        public Builder mergeSmiley(Smiley value) {
            // Same rule as mergeLink for Smiley: a non-empty incoming json replaces the current
            // one, and an empty one keeps it.
            if (this.smileyBuilder_ == null) {
                if (this.typeCaseNumber != 3 || this.typeValue == Smiley.getDefaultInstance()) {
                    this.typeValue = value;
                } else {
                    this.typeValue = Smiley.newBuilder((Smiley) this.typeValue).mergeFrom(value).buildPartial();
                }
                onChanged();
            } else {
                if (this.typeCaseNumber == 3) {
                    this.smileyBuilder_.mergeFrom(value);
                }
                this.smileyBuilder_.setMessage(value);
            }
            this.typeCaseNumber = 3;
            return this;
        }

        @Override
        public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.mergeUnknownFields(unknownFields);
        }

        public Builder mergeText(Text value) {
            // Same rule as mergeLink for Text: the incoming text, if non-empty, and any true flags
            // override the current Text.
            if (this.textBuilder_ == null) {
                if (this.typeCaseNumber != 1 || this.typeValue == Text.getDefaultInstance()) {
                    this.typeValue = value;
                } else {
                    this.typeValue = Text.newBuilder((Text) this.typeValue).mergeFrom(value).buildPartial();
                }
                onChanged();
            } else {
                if (this.typeCaseNumber == 1) {
                    this.textBuilder_.mergeFrom(value);
                }
                this.textBuilder_.setMessage(value);
            }
            this.typeCaseNumber = 1;
            return this;
        }

        @Override
        public Builder setField(Descriptors.FieldDescriptor field, Object value) {
            super.setField(field, value);
            return this;
        }

        /**
         * Replaces the member outright with no merging. In the plain path a null value is
         * rejected, and the case becomes link either way.
         */
        public Builder setLink(Link value) {
            if (this.linkBuilder_ != null) {
                this.linkBuilder_.setMessage(value);
            } else if (value != null) {
                this.typeValue = value;
                onChanged();
            } else {
                throw new NullPointerException();
            }
            this.typeCaseNumber = 4;
            return this;
        }

        /**
         * Replaces the whole list member with value; existing items are not kept.
         */
        public Builder setList(List value) {
            if (this.listBuilder_ != null) {
                this.listBuilder_.setMessage(value);
            } else if (value != null) {
                this.typeValue = value;
                onChanged();
            } else {
                throw new NullPointerException();
            }
            this.typeCaseNumber = 2;
            return this;
        }

        @Override
        public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
            super.setRepeatedField(field, index, value);
            return this;
        }

        /**
         * Replaces the member with value outright and makes smiley the active case.
         */
        public Builder setSmiley(Smiley value) {
            if (this.smileyBuilder_ != null) {
                this.smileyBuilder_.setMessage(value);
            } else if (value != null) {
                this.typeValue = value;
                onChanged();
            } else {
                throw new NullPointerException();
            }
            this.typeCaseNumber = 3;
            return this;
        }

        @Override
        public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
            return (Builder) super.setUnknownFieldsProto3(unknownFields);
        }

        /**
         * Replaces the member with value outright and makes text the active case.
         */
        public Builder setText(Text value) {
            if (this.textBuilder_ != null) {
                this.textBuilder_.setMessage(value);
            } else if (value != null) {
                this.typeValue = value;
                onChanged();
            } else {
                throw new NullPointerException();
            }
            this.typeCaseNumber = 1;
            return this;
        }

        /**
         * The given Builder is built right away, so later edits to it do not reach this message.
         */
        public Builder setLink(Link.Builder builderForValue) {
            if (this.linkBuilder_ == null) {
                this.typeValue = builderForValue.build();
                onChanged();
            } else {
                this.linkBuilder_.setMessage(builderForValue.build());
            }
            this.typeCaseNumber = 4;
            return this;
        }

        /**
         * Builds the given List.Builder now and stores the result as the list member.
         */
        public Builder setList(List.Builder builderForValue) {
            if (this.listBuilder_ == null) {
                this.typeValue = builderForValue.build();
                onChanged();
            } else {
                this.listBuilder_.setMessage(builderForValue.build());
            }
            this.typeCaseNumber = 2;
            return this;
        }

        public Builder setSmiley(Smiley.Builder builderForValue) {
            if (this.smileyBuilder_ == null) {
                this.typeValue = builderForValue.build();
                onChanged();
            } else {
                this.smileyBuilder_.setMessage(builderForValue.build());
            }
            this.typeCaseNumber = 3;
            return this;
        }

        public Builder setText(Text.Builder builderForValue) {
            if (this.textBuilder_ == null) {
                this.typeValue = builderForValue.build();
                onChanged();
            } else {
                this.textBuilder_.setMessage(builderForValue.build());
            }
            this.typeCaseNumber = 1;
            return this;
        }

        /**
         * On the first call, seeds the field builder with the current Text when text is active,
         * otherwise with the empty Text, then sets typeValue to null so the field builder alone
         * holds the value. Every call, even when the builder already exists, makes text active and
         * calls onChanged.
         */
        private SingleFieldBuilderV3<Text, Text.Builder, TextOrBuilder> getTextFieldBuilder() {
            if (this.textBuilder_ == null) {
                if (this.typeCaseNumber != 1) {
                    this.typeValue = Text.getDefaultInstance();
                }
                this.textBuilder_ = new SingleFieldBuilderV3<>((Text) this.typeValue, getParentForChildren(), isClean());
                this.typeValue = null;
            }
            this.typeCaseNumber = 1;
            onChanged();
            return this.textBuilder_;
        }

        /**
         * Same lazy creation as getTextFieldBuilder, seeded with the current List or the empty
         * one, and always making list active.
         */
        private SingleFieldBuilderV3<List, List.Builder, ListOrBuilder> getListFieldBuilder() {
            if (this.listBuilder_ == null) {
                if (this.typeCaseNumber != 2) {
                    this.typeValue = List.getDefaultInstance();
                }
                this.listBuilder_ = new SingleFieldBuilderV3<>((List) this.typeValue, getParentForChildren(), isClean());
                this.typeValue = null;
            }
            this.typeCaseNumber = 2;
            onChanged();
            return this.listBuilder_;
        }

        /**
         * Same lazy creation for Smiley; calling it makes smiley the active member.
         */
        private SingleFieldBuilderV3<Smiley, Smiley.Builder, SmileyOrBuilder> getSmileyFieldBuilder() {
            if (this.smileyBuilder_ == null) {
                if (this.typeCaseNumber != 3) {
                    this.typeValue = Smiley.getDefaultInstance();
                }
                this.smileyBuilder_ = new SingleFieldBuilderV3<>((Smiley) this.typeValue, getParentForChildren(), isClean());
                this.typeValue = null;
            }
            this.typeCaseNumber = 3;
            onChanged();
            return this.smileyBuilder_;
        }

        /**
         * Same lazy creation for Link; calling it makes link the active member and replaces any
         * other.
         */
        private SingleFieldBuilderV3<Link, Link.Builder, LinkOrBuilder> getLinkFieldBuilder() {
            if (this.linkBuilder_ == null) {
                if (this.typeCaseNumber != 4) {
                    this.typeValue = Link.getDefaultInstance();
                }
                this.linkBuilder_ = new SingleFieldBuilderV3<>((Link) this.typeValue, getParentForChildren(), isClean());
                this.typeValue = null;
            }
            this.typeCaseNumber = 4;
            onChanged();
            return this.linkBuilder_;
        }
    }

    /**
     * Parses one FormattedText through the private parsing constructor. A parse failure throws with the
     * partial message attached.
     */
    private static final class FormattedTextParser extends AbstractParser<FormattedText> {

        @Override
        public FormattedText parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return new FormattedText(input, extensionRegistry);
        }
    }
}
