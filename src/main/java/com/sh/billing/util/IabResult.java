package com.sh.billing.util;

/**
 * The outcome of a billing operation: the store's response code and a message.
 * 
 */
public class IabResult {
	int response;
	String message;

	IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Succeeds only on the store's OK (response code 0).
	 */
	public boolean isSuccess() {
		return response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	public String getMessage() {
		return message;
	}
}
