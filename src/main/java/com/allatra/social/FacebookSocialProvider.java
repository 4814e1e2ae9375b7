/*
 * Connects the Facebook SDK session to a player identity. The UiLifecycleHelper is built with a
 * status callback and needs the host activity's lifecycle and result calls, which the public
 * methods pass on. Whenever the session is open, fetchData asks for the current user
 * asynchronously, stores the first name and a "facebook/" id, sets loaded and hands the provider
 * to updateCurrentProvider. signedIn reads the active session each time, while signOut closes the
 * session and clears the cached fields.
 */
package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.allatra.gameengine.R;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;

public class FacebookSocialProvider implements SocialProvider {

    SocialServices ss;
    String name = null;
    String id = null;
    /**
     * Set once user data arrives, so onResume does not ask again. signOut resets it so the next
     * open session fetches again.
     */
    boolean loaded = false;

    private UiLifecycleHelper uiHelper;
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    FacebookSocialProvider(Activity a, SocialServices ss) {
        this.ss = ss;
        uiHelper = new UiLifecycleHelper(a, callback);
    }

    /**
     * Every callback with an open session starts a fetch, whatever loaded says. The state checks
     * below only log.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
        if (session.isOpened()) {
            fetchData(session);
        }
        if (state.isOpened()) {
            Log.e("aa", "aa");
        } else if (state.isClosed()) {
            Log.e("aa", "cc");
        }
    }


    void fetchData(final Session session) {
        Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

            @Override
            public void onCompleted(GraphUser user, Response response) {
                // If the response is successful
                if (user != null) {
                    // A null user leaves the name, id and loaded unchanged.
                    loaded = true;
                    name = user.getFirstName();
                    id = "facebook/" + user.getId();
                    ss.updateCurrentProvider(FacebookSocialProvider.this);
                }
            }
        });
    }

    private static final Uri M_FACEBOOK_URL = Uri.parse("http://m.facebook.com");


    public void onCreate(Bundle savedInstanceState) {
        // Any Throwable from the helper's onCreate is swallowed, so the activity keeps starting
        // without Facebook restoring state.
        try {
            uiHelper.onCreate(savedInstanceState);
        } catch ( Throwable th ) {

        }
    }

    public void onResume() {
        uiHelper.onResume();

        Session session = Session.getActiveSession();
        if (session != null &&
                (session.isOpened())) {
            // Covers sessions already open before this provider saw a status callback, without
            // repeating a fetch that has already succeeded.
            if (!loaded) {
                fetchData(session);
            }
        } else {
            Log.e("facebook", "logged out");
        }
    }

    public void onPause() {
        uiHelper.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Keeps the low 16 bits of the request code. For example, 0x00010040 becomes 0x0040 before
        // it reaches the helper.
        int fbRequestCode = requestCode & 0xffff;
        uiHelper.onActivityResult(fbRequestCode, resultCode, data);
    }

    public void onDestroy() {
        uiHelper.onDestroy();
    }

    void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public void signOut() {
        Session session = Session.getActiveSession();
        if (session != null)
            session.closeAndClearTokenInformation();
        // Clearing these after closing the session makes getId and getFirstName return null until
        // the next fetch completes.
        name = null;
        id = null;
        loaded = false;
    }

    @Override
    public boolean signedIn() {
        // Can be true before fetchData completes, so getId and getFirstName may still return null
        // at that point.
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFirstName() {
        return name;
    }

    @Override
    public int getIconId() {
        return R.drawable.facebook_icon;
    }

	@Override
	public void showLeaderBoard(String leaderBoard) {
		// no leader boards
		
	}

	@Override
	public void updateScore(String leaderboard, int pts) {
		
	}
}
