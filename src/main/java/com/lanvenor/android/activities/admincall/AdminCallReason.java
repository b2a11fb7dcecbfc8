package com.lanvenor.android.activities.admincall;

/**
 * One reason for calling an admin: the label the user picks and the code the server gets.
 */
public class AdminCallReason {

	private final String label;
	private final String code;

	public AdminCallReason(String label, String code) {
		this.label = label;
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public String getCode() {
		return code;
	}
}
