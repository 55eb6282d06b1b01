/*
 * Facebook session status callback that hands each session, state and exception straight to the
 * activity's onSessionStateChanged, so session handling lives in the activity.
 */
package com.game.traptherat;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback
    implements Session.StatusCallback
{

    @Override
    public void call(Session session, SessionState sessionstate, Exception exception)
    {
        activity.onSessionStateChanged(session, sessionstate, exception);
    }

    final SHGameActivity activity;

    FacebookSessionCallback(SHGameActivity shgameactivity)
    {
        activity = shgameactivity;
    }
}
