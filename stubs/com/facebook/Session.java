package com.facebook;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in for the sign-in SDK's session. Nothing goes to a network: opening a session succeeds
 * at once, on the calling thread.
 */
public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private SessionState state = SessionState.CREATED;

	/** A session that is not open. */
	public Session(Context context) {
	}

	/** Opens a session at once and calls callback with OPENED. */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		session.state = SessionState.OPENED;
		callback.call(session, session.state, null);
		return session;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}
}
