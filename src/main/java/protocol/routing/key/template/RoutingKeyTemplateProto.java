package protocol.routing.key.template;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;

/**
 * Holds RoutingKeyTemplate.proto: one string option on messages, <code>routingKeyTemplate</code>,
 * that names the routing key a message is sent under. Message files that carry the option list
 * this file as a dependency and read the option from their message descriptors.
 */
public final class RoutingKeyTemplateProto {
    /**
     * <code>extend .google.protobuf.MessageOptions { string routingKeyTemplate = 35425; }</code>
     */
    public static final int ROUTINGKEYTEMPLATE_FIELD_NUMBER = 35425;
    public static final GeneratedMessage.GeneratedExtension<DescriptorProtos.MessageOptions, String> routingKeyTemplate = GeneratedMessage.newFileScopedGeneratedExtension(String.class, null);
    private static final Descriptors.FileDescriptor fileDescriptor;

    private RoutingKeyTemplateProto() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
        registry.add(routingKeyTemplate);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    static {
        // Built from its parts rather than from serialized bytes. The name must match the
        // dependency that the message files list.
        DescriptorProtos.FileDescriptorProto file = DescriptorProtos.FileDescriptorProto.newBuilder()
                .setName("RoutingKeyTemplate.proto")
                .setPackage("protocol.routing.key.template")
                .addDependency("google/protobuf/descriptor.proto")
                .addExtension(DescriptorProtos.FieldDescriptorProto.newBuilder()
                        .setName("routingKeyTemplate")
                        .setNumber(ROUTINGKEYTEMPLATE_FIELD_NUMBER)
                        .setLabel(DescriptorProtos.FieldDescriptorProto.Label.LABEL_OPTIONAL)
                        .setType(DescriptorProtos.FieldDescriptorProto.Type.TYPE_STRING)
                        .setExtendee(".google.protobuf.MessageOptions"))
                .setOptions(DescriptorProtos.FileOptions.newBuilder()
                        .setJavaPackage("protocol.routing.key.template")
                        .setJavaOuterClassname("RoutingKeyTemplateProto"))
                .build();
        try {
            fileDescriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[]{DescriptorProtos.getDescriptor()});
        } catch (Descriptors.DescriptorValidationException e) {
            throw new ExceptionInInitializerError(e);
        }
        routingKeyTemplate.internalInit(fileDescriptor.getExtensions().get(0));
    }
}
