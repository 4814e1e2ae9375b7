/*
 * Signs a user in through the Amazon login SDK and keeps their display name and id. startSignIn
 * asks for the "profile" and "postal_code" scopes interactively, while onStart asks getToken for
 * the same scopes without UI. Either way, success leads to a profile request whose listener stores
 * the name and an "amzn/" id, sets signedIn and posts updateCurrentProvider to the UI thread.
 * Authorization errors and cancels set signedIn to false, and signOut clears the SDK's
 * authorization state. Apart from onStart, the activity lifecycle hooks do nothing.
 */
package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.shared.APIListener;
import com.allatra.gameengine.R;

public class AmazonSocialProvider implements SocialProvider {

    SocialServices ss;
    /**
     * Both stay null until a profile response with a profile bundle arrives.
     */
    String name = null;
    String id = null;
    /**
     * Replaced on every onStart, so the UI-thread post in ProfileListener uses the most recent
     * activity.
     */
    Activity activity;
    boolean loaded = false;
    boolean signedIn = false;

    /**
     * Built once with an empty options bundle and shared by authorize, getToken, getProfile and
     * clearAuthorizationState.
     */
    AmazonAuthorizationManager mAuthManager;

    AmazonSocialProvider(Activity activity, SocialServices ss) {
        this.ss = ss;
        this.activity = activity;
        mAuthManager = new AmazonAuthorizationManager(activity, Bundle.EMPTY);
    }

    public void startSignIn()  {
        // Uses the same scope list as getToken in onStart. The result arrives in
        // AuthorizeListener.
        mAuthManager.authorize(new String[]{"profile", "postal_code"}, Bundle.EMPTY, new AuthorizeListener());

    }


    private class AuthorizeListener implements AuthorizationListener {
        /* Authorization was completed successfully. */
        @Override
        public void onSuccess(Bundle response) {
            // Authorization alone yields no name or id, so the profile request is what fills them
            // and sets signedIn.
            mAuthManager.getProfile(new ProfileListener());
        }

        /* There was an error during the attempt to authorize the
           application. */
        @Override
        public void onError(AuthError ae) {
            signedIn = false;
        }

        /* Authorization was cancelled before it could be completed. */
        @Override
        public void onCancel(Bundle cause) {
            signedIn = false;
        }
    }


    void onStart(Activity activity) {
        this.activity = activity;
        // Success here leads to the same profile fetch as an interactive sign-in, with no UI
        // shown. An error is ignored and leaves the provider signed out until startSignIn is
        // called.
        mAuthManager.getToken(new String[]{"profile", "postal_code"}, new APIListener() {

            @Override
            public void onSuccess(Bundle response) {
                mAuthManager.getProfile(new ProfileListener());
            }

            @Override
            public void onError(AuthError ae) {
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    void onSaveInstanceState(Bundle outState) {
    }

    private class ProfileListener implements APIListener {
        @Override
        public void onSuccess(Bundle response) {
            // The profile comes as a nested bundle. If it is absent, nothing changes and signedIn
            // keeps its earlier value.
            Bundle profileBundle = response.getBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val);
            if ( profileBundle != null) {
                name = profileBundle.getString(AuthzConstants.PROFILE_KEY.NAME.val);
                profileBundle.getString(AuthzConstants.PROFILE_KEY.EMAIL.val);

                // The prefix keeps ids from different providers apart. For example, user id U1
                // becomes "amzn/U1".
                id = "amzn/" +profileBundle.getString(AuthzConstants.PROFILE_KEY.USER_ID.val);

                profileBundle.getString(AuthzConstants.PROFILE_KEY.POSTAL_CODE.val);
                signedIn = true;
                // updateCurrentProvider is posted to the activity's UI thread rather than called
                // directly from the listener callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ss.updateCurrentProvider(AmazonSocialProvider.this);
                    }
                });
            }
        }
            @Override
            public void onError(AuthError ae) {
                signedIn = false;
            }
    }

    @Override
    public void signOut() {
        // Both outcomes mark the provider signed out, so local state is cleared even when the SDK
        // reports an error. The name and id fields keep their values.
        mAuthManager.clearAuthorizationState(new APIListener() {
            @Override
            public void onSuccess(Bundle response) {
                signedIn = false;
            }
            @Override
            public void onError(AuthError ae) {
                signedIn = false;
            }

        });
    }

    @Override
    public boolean signedIn() {
        return signedIn;
    }

    @Override
    public String getId() {
       return id;
    }

    @Override
    public String getFirstName() {
        // Splits on runs of spaces and keeps the first word plus the initial of the second. "Ann
        // Bo Cy" becomes "Ann B.", and "Ann" stays "Ann". An empty name splits to one empty
        // element and returns "".
        String[] separated = name.split(" +");
        String s = "";

        if ( separated.length > 0) {
            s = s + separated[0];
        }

        if( separated.length > 1) {
            s += " "+separated[1].substring(0, 1) + ".";
        }
        return s;
    }

    @Override
    public int getIconId() {
        return R.drawable.amazon_icon;
    }

	/**
	 * No leaderboard support, so the call is a no-op.
	 */
	@Override
	public void showLeaderBoard(String leaderBoard) {
		// no leader boards for amazon
		
	}

	/**
	 * Scores are not reported for this provider.
	 */
	@Override
	public void updateScore(String leaderboard, int pts) {
		
	}

}
