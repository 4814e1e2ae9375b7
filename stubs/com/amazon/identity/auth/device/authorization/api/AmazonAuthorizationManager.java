// Stand-in for Login with Amazon's authorization.api.AmazonAuthorizationManager. Authorizing signs
// in the stand-in user (standin.StandInUser) and keeps a token in the default SharedPreferences
// ("standin_token_amazon"); getToken and getProfile answer from it, clearAuthorizationState drops
// it. Listeners are answered on the main looper. No network.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

import standin.StandInUser;

public class AmazonAuthorizationManager {

    private static final String SERVICE = "amazon";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public AmazonAuthorizationManager(Context context, Bundle options) {
        this.context = context.getApplicationContext();
    }

    private Bundle tokenBundle(String token) {
        Bundle b = new Bundle();
        b.putString(AuthzConstants.BUNDLE_KEY.TOKEN.val, token);
        return b;
    }

    private void answer(final APIListener listener, final Bundle success, final String error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (success != null) {
                    listener.onSuccess(success);
                } else {
                    listener.onError(new AuthError(error));
                }
            }
        });
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        String token = StandInUser.token(context, SERVICE);
        if (token == null) {
            token = StandInUser.signIn(context, SERVICE);
        }
        answer(listener, tokenBundle(token), null);
    }

    public void getToken(String[] scopes, APIListener listener) {
        String token = StandInUser.token(context, SERVICE);
        answer(listener, token == null ? null : tokenBundle(token), "not authorized");
    }

    public void getProfile(APIListener listener) {
        if (StandInUser.token(context, SERVICE) == null) {
            answer(listener, null, "not authorized");
            return;
        }
        Bundle profile = new Bundle();
        profile.putString(AuthzConstants.PROFILE_KEY.NAME.val, StandInUser.name(context));
        profile.putString(AuthzConstants.PROFILE_KEY.EMAIL.val, StandInUser.email(context));
        profile.putString(AuthzConstants.PROFILE_KEY.USER_ID.val, StandInUser.id(context));
        profile.putString(AuthzConstants.PROFILE_KEY.POSTAL_CODE.val, StandInUser.postalCode(context));
        Bundle response = new Bundle();
        response.putBundle(AuthzConstants.BUNDLE_KEY.PROFILE.val, profile);
        answer(listener, response, null);
    }

    public void clearAuthorizationState(APIListener listener) {
        StandInUser.signOut(context, SERVICE);
        answer(listener, new Bundle(), null);
    }
}
