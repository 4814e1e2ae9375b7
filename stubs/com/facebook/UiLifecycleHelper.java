// Stand-in for the Facebook SDK's com.facebook.UiLifecycleHelper: keeps the activity's status
// callback on the active session while the activity is resumed, and reopens a session whose token
// is kept (the user signed in before). The stand-in starts no login activity, so activity results
// and saved state carry nothing for it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.StandInUser;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.activeOrNew(activity);
    }

    public void onResume() {
        Session session = Session.activeOrNew(activity);
        if (!session.callbacks.contains(callback)) {
            session.callbacks.add(callback);
        }
        if (!session.isOpened() && StandInUser.token(activity, Session.SERVICE) != null) {
            Session.openActiveSession(activity);
        }
    }

    public void onPause() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.callbacks.remove(callback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
