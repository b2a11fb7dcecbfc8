package com.lanvenor.android.util.payment;

/**
 * Exception thrown when encountering an invalid Base64 input character.
 */
public class Base64DecoderException extends Exception {

	/**
	 * Fixed serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 1L;

}
