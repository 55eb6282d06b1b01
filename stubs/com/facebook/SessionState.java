package com.facebook;

/**
 * Stands in for the sign-in SDK's session states: the ones the app and the Session stand-in use.
 */
public enum SessionState {
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED
}
