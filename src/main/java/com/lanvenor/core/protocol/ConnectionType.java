package com.lanvenor.core.protocol;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

/**
 * Enum for the connection type. The wire numbers are 0 to 2, and UNRECOGNIZED stands for any other
 * number.
 */
public enum ConnectionType implements ProtocolMessageEnum
{
    /**
     * <code>NotSet = 0;</code>
     */
    NotSet(0),
    /**
     * <code>Legacy = 1;</code>
     */
    Legacy(1),
    /**
     * <code>K3 = 2;</code>
     */
    K3(2),
    /**
     * UNRECOGNIZED has no wire number of its own, which is why getNumber throws for it instead of
     * returning -1.
     */
    UNRECOGNIZED(-1);

    /**
     * <code>K3 = 2;</code>
     */
    public static final int K3_VALUE             = 2;
    /**
     * <code>Legacy = 1;</code>
     */
    public static final int Legacy_VALUE         = 1;
    /**
     * <code>NotSet = 0;</code>
     */
    public static final int NotSet_VALUE         = 0;
    private static final  Internal.EnumLiteMap<ConnectionType> valueMap      = new Internal.EnumLiteMap<ConnectionType>() {
        public ConnectionType findValueByNumber(int number) {
            return ConnectionType.forNumber(number);
        }
    };
    /**
     * Cached once, so valueOf(desc) does not copy the array on each call. Indexing it by
     * descriptor index assumes the declaration order matches the descriptor's value order.
     */
    private static final  ConnectionType[]                     VALUES        = values();
    private final         int                                  value;

    private ConnectionType(int value) {
        this.value = value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static ConnectionType valueOf(int value) {
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static ConnectionType forNumber(int value) {
        switch (value) {
            case 0:
                return NotSet;
            case 1:
                return Legacy;
            case 2:
                return K3;
            default:
                // Unknown numbers give null here, not UNRECOGNIZED, so callers of forNumber must
                // handle null.
                return null;
        }
    }

    /**
     * @return The enum descriptor for this enum.
     */
    public static final Descriptors.EnumDescriptor getDescriptor() {
        // Index 1 ties this enum to the second enum type in ConnectionHandling's descriptor.
        // Reordering the enums there would return the wrong descriptor.
        return ConnectionHandling.getDescriptor().getEnumTypes().get(1);
    }

    /**
     * @return A map of enum values.
     */
    public static Internal.EnumLiteMap<ConnectionType> internalGetValueMap() {
        return valueMap;
    }

    /**
     * @return The enum entry belonging to the given value descriptor.
     */
    public static ConnectionType valueOf(Descriptors.EnumValueDescriptor desc) {
        if (desc.getType() != getDescriptor()) {
            throw new IllegalArgumentException("EnumValueDescriptor is not for this type.");
        }
        // A descriptor index of -1 marks a value with no declared entry, which maps to
        // UNRECOGNIZED.
        return desc.getIndex() == -1 ? UNRECOGNIZED : VALUES[desc.getIndex()];
    }

    /**
     * @return The type of the enum.
     */
    @Override
    public final Descriptors.EnumDescriptor getDescriptorForType() {
        return getDescriptor();
    }

    /**
     * @return The numeric wire value of the enum entry.
     */
    @Override
    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * @return The descriptor of the enum entry.
     */
    @Override
    public final Descriptors.EnumValueDescriptor getValueDescriptor() {
        // Relies on ordinal() matching the position in the descriptor's value list.
        return getDescriptor().getValues().get(ordinal());
    }
}
