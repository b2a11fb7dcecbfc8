/*
 * Keeps a message as a type plus an insertion-ordered map of fields, and serialises it to a
 * DataOutputStream and back. The encoding is the type in modified UTF-8, an unsigned short field
 * count, then for each field its name and a tagged value. Child messages and lists recurse through
 * the same code. Getters read loosely: absent numbers give 0, absent booleans give false, and
 * absent lists give an empty list.
 */
package com.lanvenor.android.connection;

import com.lanvenor.android.util.CollectionUtils;
import com.lanvenor.clientprotocol.ConnectionUnrecoverableException;
import com.lanvenor.clientprotocol.ProtocolData;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * One message of the chat protocol: a type plus named fields. Values are strings, numbers,
 * booleans, enums (by their protocol names), child messages and lists of these. The client and
 * the stand-in server encode and decode with this same class.
 */
public class ProtocolMessage implements ProtocolData {

	/**
	 * Each one is the tag byte written before a value. writeValue and readValue must agree on
	 * them, and so must both ends of the connection.
	 */
	private static final byte STRING = 1, INT = 2, LONG = 3, SHORT = 4, BYTE = 5, BOOLEAN = 6, MESSAGE = 7,
			LIST = 8;

	private final String type;
	/**
	 * Fields are written in the order they were first put. Putting an existing key again replaces
	 * the value but keeps its position.
	 */
	private final Map<String, Object> fields = new LinkedHashMap<>();

	public ProtocolMessage(String type) {
		this.type = type;
	}

	@Override
	public String getType() {
		return type;
	}

	public boolean isType(String type) {
		return this.type.equals(type);
	}

	public boolean has(String key) {
		return fields.containsKey(key);
	}

	public Object get(String key) {
		return fields.get(key);
	}

	@Override
	public ProtocolMessage getObject(String key) {
		return (ProtocolMessage) fields.get(key);
	}

	public ProtocolMessage getMessage(String key) {
		return getObject(key);
	}

	@Override
	public String getString(String key) {
		Object value = fields.get(key);
		// Any stored value converts through toString, so an int 5 reads as "5".
		return value == null ? null : value.toString();
	}

	private Number number(String key) {
		Object value = fields.get(key);
		// A missing key reads as 0. A stored value that is not a Number throws ClassCastException.
		return value == null ? 0 : (Number) value;
	}

	@Override
	public int getInt(String key) {
		// Narrowing keeps the low bits: a stored long 4294967297 reads as int 1.
		return number(key).intValue();
	}

	public long getLong(String key) {
		return number(key).longValue();
	}

	public short getShort(String key) {
		return number(key).shortValue();
	}

	public byte getByte(String key) {
		return number(key).byteValue();
	}

	@Override
	public boolean getBoolean(String key) {
		// Only a stored Boolean true counts; a missing or non-Boolean value reads false.
		return Boolean.TRUE.equals(fields.get(key));
	}

	/**
	 * The values listed under key, empty when there are none.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> Vector<T> getList(String key) {
		Object value = fields.get(key);
		// The empty vector returned for a missing key is not stored, so changes to it are lost
		// unless it is put back.
		return value == null ? new Vector<T>() : (Vector<T>) value;
	}

	/**
	 * The constant of enumType whose protocol name is stored under key, or null.
	 */
	public <E extends Enum<E> & CollectionUtils.ProtocolEnum> E getEnum(String key, Class<E> enumType) {
		return CollectionUtils.fromProtocol(enumType.getEnumConstants(), this, key);
	}

	public ProtocolMessage putString(String key, String value) {
		fields.put(key, value);
		return this;
	}

	public ProtocolMessage putEnum(String key, String protocolName) {
		return putString(key, protocolName);
	}

	public ProtocolMessage putInt(String key, int value) {
		fields.put(key, value);
		return this;
	}

	public ProtocolMessage putLong(String key, long value) {
		fields.put(key, value);
		return this;
	}

	public ProtocolMessage putShort(String key, short value) {
		fields.put(key, value);
		return this;
	}

	public ProtocolMessage putByte(String key, byte value) {
		fields.put(key, value);
		return this;
	}

	public ProtocolMessage putBoolean(String key, boolean value) {
		fields.put(key, value);
		return this;
	}

	public ProtocolMessage putMessage(String key, ProtocolMessage value) {
		fields.put(key, value);
		return this;
	}

	/**
	 * Appends value to the list under key.
	 */
	public ProtocolMessage add(String key, Object value) {
		Vector<Object> list = getList(key);
		list.add(value);
		// Putting the list back is what makes the first add under a key stick, since getList
		// returned a fresh unstored vector.
		fields.put(key, list);
		return this;
	}

	public void write(DataOutputStream out) throws IOException {
		out.writeUTF(type);
		// The count is read back unsigned, so at most 65535 fields fit. writeUTF also fails on
		// strings whose encoding exceeds 65535 bytes.
		out.writeShort(fields.size());
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			out.writeUTF(field.getKey());
			writeValue(out, field.getValue());
		}
	}

	private static void writeValue(DataOutputStream out, Object value) throws IOException {
		// The value's runtime class chooses the tag. A null value, for example from putString with
		// null, reaches the final branch and throws.
		if (value instanceof String) {
			out.writeByte(STRING);
			out.writeUTF((String) value);
		} else if (value instanceof Integer) {
			out.writeByte(INT);
			out.writeInt((Integer) value);
		} else if (value instanceof Long) {
			out.writeByte(LONG);
			out.writeLong((Long) value);
		} else if (value instanceof Short) {
			out.writeByte(SHORT);
			out.writeShort((Short) value);
		} else if (value instanceof Byte) {
			out.writeByte(BYTE);
			out.writeByte((Byte) value);
		} else if (value instanceof Boolean) {
			out.writeByte(BOOLEAN);
			out.writeBoolean((Boolean) value);
		} else if (value instanceof ProtocolMessage) {
			out.writeByte(MESSAGE);
			((ProtocolMessage) value).write(out);
		} else if (value instanceof Vector) {
			Vector<?> list = (Vector<?>) value;
			out.writeByte(LIST);
			// The size is an int and each element carries its own tag, so lists may mix types and
			// nest.
			out.writeInt(list.size());
			for (Object item : list) {
				writeValue(out, item);
			}
		} else {
			throw new IllegalArgumentException("Unsupported value: " + value);
		}
	}

	public static ProtocolMessage read(DataInputStream in) throws IOException {
		ProtocolMessage message = new ProtocolMessage(in.readUTF());
		// This mirrors write: the short count is read unsigned, then each name is followed by its
		// tagged value.
		int count = in.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			message.fields.put(key, readValue(in));
		}
		return message;
	}

	private static Object readValue(DataInputStream in) throws IOException {
		byte tag = in.readByte();
		switch (tag) {
			case STRING:
				return in.readUTF();
			case INT:
				return in.readInt();
			case LONG:
				return in.readLong();
			case SHORT:
				return in.readShort();
			case BYTE:
				return in.readByte();
			case BOOLEAN:
				return in.readBoolean();
			case MESSAGE:
				return read(in);
			case LIST:
				int size = in.readInt();
				Vector<Object> list = new Vector<>(size);
				for (int i = 0; i < size; i++) {
					list.add(readValue(in));
				}
				return list;
			default:
				// An unknown tag stops decoding, since the length of the value that follows cannot
				// be known.
				throw new ConnectionUnrecoverableException("Unknown value tag " + tag);
		}
	}

	@Override
	public String toString() {
		// For example, type "X" with one field a set to "b" prints as "X{a=b}".
		return type + fields;
	}
}
