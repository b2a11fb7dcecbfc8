/*
 * Builds the protobuf file descriptor for the gender enum once, at class load, from an embedded
 * serialized descriptor with no dependencies, and exposes it through getDescriptor.
 */
package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;

public final class GenderOuterClass
{
    static Descriptors.FileDescriptor fileDescriptor;

    private GenderOuterClass() { }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    /**
     * Does nothing, so both registerAllExtensions overloads are no-ops.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    static {
        String[] descriptorData = {
                "\n\014Gender.proto\022\004core*+\n\006Gender\022\013\n\007UNKNOW"
                        + "N\020\000\022\010\n\004MALE\020\001\022\n\n\006FEMALE\020\002B \n\032com.knudde"
                        + "ls.core.protocolH\001P\001b\006proto3"
        };
        GenderDescriptorAssigner assigner = new GenderDescriptorAssigner();
        // The return value is discarded and getDescriptor only returns the static field, so that
        // field must be set during this call for callers to see a descriptor.
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[] {}, assigner);
    }
}
