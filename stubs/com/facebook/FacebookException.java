package com.facebook;

/**
 * Stands in for the sign-in SDK's error.
 */
public class FacebookException extends RuntimeException {

	public FacebookException() {
		super();
	}

	public FacebookException(String message) {
		super(message);
	}
}
