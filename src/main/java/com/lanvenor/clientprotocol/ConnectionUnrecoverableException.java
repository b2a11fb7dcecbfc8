/*
 * Unchecked error for an unrecoverable connection, catchable as a DontCloseAppException.
 */
package com.lanvenor.clientprotocol;

public class ConnectionUnrecoverableException extends DontCloseAppException {
	private static final long serialVersionUID = 1L;

	public ConnectionUnrecoverableException(final String detailMessage) {
		super(detailMessage);
	}
}
