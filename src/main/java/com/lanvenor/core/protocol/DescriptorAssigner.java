package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;

/**
 * Stores the built file descriptor in its outer class. Authenticate and ConnectionHandling both
 * use this one assigner, so it tells the two files apart by name.
 */
final class DescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {

    @Override
    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
        switch (root.getName()) {
            case "Authenticate.proto":
                Authenticate.fileDescriptor = root;
                break;
            case "ConnectionHandling.proto":
                ConnectionHandling.fileDescriptor = root;
                break;
            default:
                throw new IllegalArgumentException(root.getName());
        }
        // Authenticate registers its option extension itself, after the assignment.
        return null;
    }
}
