// Stand-in for the Facebook SDK's com.facebook.Session: the active session of the stand-in user
// (standin.StandInUser). Opening it keeps a token in the default SharedPreferences
// ("standin_token_facebook"), so a later session opens again from that token; closing with
// closeAndClearTokenInformation drops it. Every state change is told to the session's callbacks.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import standin.StandInUser;

public class Session {

    static final String SERVICE = "facebook";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    final Context context;
    private SessionState state = SessionState.CREATED;
    final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    Session(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The active session, or null if none was made yet. */
    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * The active session if it is not closed, else a new one that takes over the callbacks of the
     * closed one.
     */
    static Session activeOrNew(Context context) {
        if (activeSession == null || activeSession.state.isClosed()) {
            Session s = new Session(context);
            if (activeSession != null) {
                s.callbacks.addAll(activeSession.callbacks);
            }
            activeSession = s;
        }
        return activeSession;
    }

    /** Opens (signs in) the active session; the login button calls it. */
    public static Session openActiveSession(Context context) {
        Session s = activeOrNew(context);
        if (!s.isOpened()) {
            if (StandInUser.token(s.context, SERVICE) == null) {
                StandInUser.signIn(s.context, SERVICE);
            }
            s.setState(SessionState.OPENED);
        }
        return s;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void closeAndClearTokenInformation() {
        StandInUser.signOut(context, SERVICE);
        setState(SessionState.CLOSED);
    }

    void setState(SessionState newState) {
        state = newState;
        for (StatusCallback cb : new ArrayList<StatusCallback>(callbacks)) {
            cb.call(this, newState, null);
        }
    }
}
