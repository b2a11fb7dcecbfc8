package com.lanvenor.android.util.payment;

/**
 * Exception thrown when something goes wrong with in-app billing.
 * 
 * An IabException has associated with it the IabResult
 * representing the failure.
 */
public class IabException extends Exception {
	
	/**
	 * Holds the response code and message describing the failure.
	 */
	IabResult result;
	
	public IabException(int response, String message) {
		this(new IabResult(response, message));
	}
	
	public IabException(IabResult r) {
		this(r, null);
	}
	
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
	}
	
	public IabException(IabResult r, Exception cause) {
		// Message comes from the result, so r must not be null.
		super(r.getMessage(), cause);
		result = r;
	}
	
	public IabResult getResult() {
		return result;
	}
	
}
