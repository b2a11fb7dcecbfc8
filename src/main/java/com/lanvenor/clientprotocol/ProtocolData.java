package com.lanvenor.clientprotocol;

import java.util.Vector;

/**
 * Read access to one protocol message: named fields of a message type.
 */
public interface ProtocolData {

	String getType();

	String getString(String key);

	int getInt(String key);

	boolean getBoolean(String key);

	<T> Vector<T> getList(String key);

	ProtocolData getObject(String key);
}
