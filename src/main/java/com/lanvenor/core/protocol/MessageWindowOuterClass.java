package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;

public final class MessageWindowOuterClass {
   static final Descriptors.Descriptor messageDescriptor;
   static final GeneratedMessageV3.FieldAccessorTable fieldAccessorTable;
   static Descriptors.FileDescriptor fileDescriptor;

   private MessageWindowOuterClass() {
   }

   public static void registerAllExtensions(ExtensionRegistry registry) {
      registerAllExtensions((ExtensionRegistryLite)registry);
   }

   public static void registerAllExtensions(ExtensionRegistryLite registry) {
   }

   public static Descriptors.FileDescriptor getDescriptor() {
      return fileDescriptor;
   }

   static {
      // Serialized file descriptor of MessageWindow.proto
      String[] descriptorData = new String[]{"\n\u0013MessageWindow.proto\u0012\u0004core\">\n\rMessageWindow\u0012\r\n\u0005title\u0018\u0001 \u0001(\t\u0012\u0010\n\bheadline\u0018\u0002 \u0001(\t\u0012\f\n\u0004text\u0018\u0003 \u0001(\tB&\n\u001acom.knuddels.core.protocolH\u0001P\u0001\u00a2\u0002\u0003KPBb\u0006proto3"};
      MessageWindowDescriptorAssigner assigner = new MessageWindowDescriptorAssigner();
      Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData, new Descriptors.FileDescriptor[0], assigner);
      messageDescriptor = getDescriptor().getMessageTypes().get(0);
      fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(messageDescriptor, new String[]{"Title", "Headline", "Text"});
   }
}
