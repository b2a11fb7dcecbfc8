package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;

/**
 * Stores the built file descriptor of MessageWindow.proto in MessageWindowOuterClass.
 */
final class MessageWindowDescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {

    @Override
    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
        MessageWindowOuterClass.fileDescriptor = root;
        // The file defines no extensions, so there is nothing to reparse.
        return null;
    }
}
