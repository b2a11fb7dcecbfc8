package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class ConnectionHandling {
    static final GeneratedMessageV3.FieldAccessorTable clientInformationFieldAccessorTable;
    static final Descriptors.Descriptor clientInformationDescriptor;
    static final GeneratedMessageV3.FieldAccessorTable connectRequestFieldAccessorTable;
    static final Descriptors.Descriptor connectRequestDescriptor;
    static Descriptors.FileDescriptor fileDescriptor;
    static final GeneratedMessageV3.FieldAccessorTable connectResponseFieldAccessorTable;
    static final Descriptors.Descriptor connectResponseDescriptor;
    static final GeneratedMessageV3.FieldAccessorTable disconnectRequestFieldAccessorTable;
    static final Descriptors.Descriptor disconnectRequestDescriptor;

    static {
        DescriptorAssigner assigner = new DescriptorAssigner();
        Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u0018ConnectionHandling.proto\u0012\u0004core\"\u00ee\u0001\n\u000eConnectRequest\u0012\u001b\n\u0013wasAlreadyConnected\u0018\u0001 \u0001(\b\u0012\u0014\n\fconnectionId\u0018\u0002 \u0001(\f\u0012\u0015\n\risOldProtocol\u0018\u0003 \u0001(\b\u0012'\n\u001bdontCreateGatewayConnection\u0018\u0004 \u0001(\bB\u0002\u0018\u0001\u0012$\n\nclientType\u0018\u0005 \u0001(\u000e2\u0010.core.ClientType\u0012,\n\u000econnectionType\u0018\u0006 \u0001(\u000e2\u0014.core.ConnectionType\u0012\u0015\n\rclientVersion\u0018\u0007 \u0001(\t\"@\n\u000fConnectResponse\u0012\u0014\n\fconnectionId\u0018\u0001 \u0001(\f\u0012\u0017\n\u000fbadConnectionId\u0018\u0002 \u0001(\b\":\n\u0011DisconnectRequest\u0012\u000e\n\u0006reason\u0018\u0001 \u0001(\t\u0012\u0015\n\rmaybeFallback\u0018\u0002 \u0001(\b\"x\n\u0011ClientInformation\u0012\u0014\n\fconnectionID\u0018\u0001 \u0001(\u0004\u0012\u0010\n\bipAdress\u0018\u0002 \u0001(\t\u0012$\n\nclientType\u0018\u0003 \u0001(\u000e2\u0010.core.ClientType\u0012\u0015\n\rclientVersion\u0018\u0004 \u0001(\t*:\n\nClientType\u0012\u0007\n\u0003Web\u0010\0\u0012\r\n\tMobileWeb\u0010\u0001\u0012\u000b\n\u0007Android\u0010\u0002\u0012\u0007\n\u0003IOS\u0010\u0003*0\n\u000eConnectionType\u0012\n\n\u0006NotSet\u0010\0\u0012\n\n\u0006Legacy\u0010\u0001\u0012\u0006\n\u0002K3\u0010\u0002B&\n\u001acom.knuddels.core.protocolH\u0001P\u0001\u00a2\u0002\u0003KPBb\u0006proto3"}, new Descriptors.FileDescriptor[0], assigner);
        connectRequestDescriptor = getDescriptor().getMessageTypes().get(0);
        connectRequestFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(connectRequestDescriptor, new String[]{"WasAlreadyConnected", "ConnectionId", "IsOldProtocol", "DontCreateGatewayConnection", "ClientType", "ConnectionType", "ClientVersion"});
        connectResponseDescriptor = getDescriptor().getMessageTypes().get(1);
        connectResponseFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(connectResponseDescriptor, new String[]{"ConnectionId", "BadConnectionId"});
        disconnectRequestDescriptor = getDescriptor().getMessageTypes().get(2);
        disconnectRequestFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(disconnectRequestDescriptor, new String[]{"Reason", "MaybeFallback"});
        clientInformationDescriptor = getDescriptor().getMessageTypes().get(3);
        clientInformationFieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(clientInformationDescriptor, new String[]{"ConnectionID", "IpAdress", "ClientType", "ClientVersion"});
    }

    private ConnectionHandling() {
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return fileDescriptor;
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }
}
