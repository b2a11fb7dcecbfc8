/*
 * Unchecked exception carrying only a detail message, extended by
 * ConnectionUnrecoverableException.
 */
package com.lanvenor.clientprotocol;

public class DontCloseAppException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DontCloseAppException(final String detailMessage) {
		super(detailMessage);
	}
}
