package com.facebook;

/**
 * Stands in for the sign-in SDK's error for an operation the user cancelled.
 */
public class FacebookOperationCanceledException extends FacebookException {

	public FacebookOperationCanceledException() {
		super();
	}
}
