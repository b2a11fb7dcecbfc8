package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

import protocol.routing.key.template.RoutingKeyTemplateProto;

public final class Authenticate {
    private Authenticate() {
    }

    public static void registerAllExtensions(ExtensionRegistry extensionRegistry) {
        registerAllExtensions((ExtensionRegistryLite) extensionRegistry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite extensionRegistry) {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    static final Descriptors.Descriptor authenticateConnectionDescriptor;
    static final GeneratedMessageV3.FieldAccessorTable authenticateConnectionFieldAccessorTable;
    static final Descriptors.Descriptor connectionAuthenticationStateUpdatedDescriptor;
    static final GeneratedMessageV3.FieldAccessorTable connectionAuthenticationStateUpdatedFieldAccessorTable;
    // Assigned by the descriptor assigner while the file descriptor is built.
    static Descriptors.FileDescriptor fileDescriptor;

    static {
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u0012Authenticate.proto\u0012\u0004core\u001a\u0018RoutingKeyTemplate.proto\"'\n\u0016AuthenticateConnection\u0012\r\n\u0005token\u0018\u0001 \u0001(\t\"\u0081\u0001\n$ConnectionAuthenticationStateUpdated\u0012\u0015\n\rauthenticated\u0018\u0001 \u0001(\b\u0012\u000e\n\u0006reason\u0018\u0002 \u0001(\t\u0012\u000e\n\u0006userID\u0018\u0003 \u0001(\u0005:\"\u008a\u00a6\u0011\u001econnection.event.authenticatedB&\n\u001acom.lanvenor.core.protocolH\u0001P\u0001\u00a2\u0002\u0003KPBb\u0006proto3"}, new Descriptors.FileDescriptor[]{RoutingKeyTemplateProto.getDescriptor()}, new DescriptorAssigner());
        authenticateConnectionDescriptor = getDescriptor().getMessageTypes().get(0);
        authenticateConnectionFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(authenticateConnectionDescriptor, new String[]{"Token"});
        connectionAuthenticationStateUpdatedDescriptor = getDescriptor().getMessageTypes().get(1);
        connectionAuthenticationStateUpdatedFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(connectionAuthenticationStateUpdatedDescriptor, new String[]{"Authenticated", "Reason", "UserID"});
        ExtensionRegistry registry = ExtensionRegistry.newInstance();
        registry.add(RoutingKeyTemplateProto.routingKeyTemplate);
        Descriptors.FileDescriptor.internalUpdateFileDescriptor(fileDescriptor, registry);
        RoutingKeyTemplateProto.getDescriptor();
    }
}
