/*
 * Builds the protobuf file descriptor for the formatted-text messages once, at class load, from an
 * embedded serialized descriptor. It then looks up the top-level message and its four nested
 * message types and wraps each one in a field accessor table. Reflective protobuf access reads
 * these static descriptors and tables, so none of them may be used before the static initializer
 * completes.
 */
package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class FormattedTextOuterClass
{
    static final  Descriptors.Descriptor    formattedTextDescriptor;
    static final  GeneratedMessageV3.FieldAccessorTable formattedTextAccessorTable;
    static final  Descriptors.Descriptor    linkDescriptor;
    static final  GeneratedMessageV3.FieldAccessorTable linkAccessorTable;
    static final  Descriptors.Descriptor    listDescriptor;
    static final  GeneratedMessageV3.FieldAccessorTable listAccessorTable;
    static final  Descriptors.Descriptor    smileyDescriptor;
    static final  GeneratedMessageV3.FieldAccessorTable smileyAccessorTable;
    static final  Descriptors.Descriptor    textDescriptor;
    static final  GeneratedMessageV3.FieldAccessorTable textAccessorTable;
    /**
     * Not final, and this class never assigns it directly; the static initializer reads it through
     * getDescriptor right after the build call, so that call must leave it set or the lookup
     * throws a NullPointerException.
     */
    static Descriptors.FileDescriptor             fileDescriptor;

    private FormattedTextOuterClass() { }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Does nothing, and the ExtensionRegistry overload above casts and forwards here, so both
     * overloads are no-ops.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = {
                "\n\023FormattedText.proto\022\004core\"\375\002\n\rFormatt"
                        + "edText\022(\n\004text\030\001 \001(\0132\030.core.FormattedTe"
                        + "xt.TextH\000\022(\n\004list\030\002 \001(\0132\030.core.Formatte"
                        + "dText.ListH\000\022,\n\006smiley\030\003 \001(\0132\032.core.For"
                        + "mattedText.SmileyH\000\022(\n\004link\030\004 \001(\0132\030.core"
                        + ".FormattedText.LinkH\000\0322\n\004Text\022\014\n\004text\030\001"
                        + " \001(\t\022\014\n\004bold\030\002 \001(\010\022\016\n\006italic\030\003 \001(\010\032@\n\004"
                        + "Link\022\014\n\004href\030\001 \001(\t\022\014\n\004text\030\002 \001(\t\022\014\n\004bol"
                        + "d\030\003 \001(\010\022\016\n\006italic\030\004 \001(\010\032*\n\004List\022\"\n\005ite"
                        + "ms\030\001 \003(\0132\023.core.FormattedText\032\026\n\006Smiley"
                        + "\022\014\n\004json\030\001 \001(\tB\006\n\004typeB \n\032com.lanvenor.c"
                        + "ore.protocolH\001P\001b\006proto3"
        };
        FormattedTextDescriptorAssigner assigner = new FormattedTextDescriptorAssigner();
        // The empty dependency array builds the descriptor without linking any other proto file.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
        // Takes the first top-level message type; all the nested lookups below hang off this
        // descriptor.
        formattedTextDescriptor = getDescriptor().getMessageTypes().get(0);
        formattedTextAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                formattedTextDescriptor,
                new String[] { "Text", "List", "Smiley", "Link", "Type", }
        );
        // Nested indices 0 to 3 must follow the order of the nested types inside the serialized
        // descriptor (Text, Link, List, Smiley), which differs from the outer message's field
        // order.
        textDescriptor = formattedTextDescriptor.getNestedTypes().get(0);
        textAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                textDescriptor,
                new String[] { "Text", "Bold", "Italic", }
        );
        linkDescriptor = formattedTextDescriptor.getNestedTypes().get(1);
        linkAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                linkDescriptor,
                new String[] { "Href", "Text", "Bold", "Italic", }
        );
        listDescriptor = formattedTextDescriptor.getNestedTypes().get(2);
        listAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                listDescriptor,
                new String[] { "Items", }
        );
        // Smiley's table exposes a single Json accessor.
        smileyDescriptor = formattedTextDescriptor.getNestedTypes().get(3);
        smileyAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                smileyDescriptor,
                new String[] { "Json", }
        );
    }
}
