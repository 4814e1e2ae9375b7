/*
 * Dialog that lets the user pick a sign-in method. The Facebook login button reports to this
 * fragment and closes the dialog once user info arrives. The Google button appears only when Play
 * Services is available. The Amazon and anonymous buttons close the dialog and start that sign-in
 * on socialService, and the anonymous one also writes "online_name". socialService must be set
 * before any button other than Facebook is tapped.
 */
package com.allatra.social;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.allatra.gameengine.R;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;

public class LoginFragment extends DialogFragment {

    /**
     * Assigned by the code that shows the dialog. The Google and Amazon handlers use it without a
     * null check.
     */
    public SocialServices socialService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle("Sign In");
        View v = inflater.inflate(R.layout.login_fragment, container, false);

        LoginButton login = (LoginButton) v.findViewById(R.id.facebook_login_button);
        // Login results are delivered to this fragment rather than to the activity.
        login.setFragment(this);


        login.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
            @Override
            public void onUserInfoFetched(GraphUser user) {
                if (user != null) {
                    // The dialog closes only once a real user has been fetched.
                    dismiss();
                }
            }
        });
        login.setOnErrorListener(new LoginButton.OnErrorListener() {
            @Override
            public void onError(FacebookException error) {
                // A null error or a cancelled login leaves the dialog open with no message.
                if(error == null || error instanceof FacebookOperationCanceledException)
                {
                    return;
                } else {
                    showError();
                    dismiss();
                }

            }
        });

        // Without Play Services the whole sign-in bar is hidden, so the Google button never
        // appears.
        if( GooglePlayServicesUtil.isGooglePlayServicesAvailable(v.getContext()) == ConnectionResult.SUCCESS )
        {
            ((SignInButton)v.findViewById(R.id.google_sign_in_button)).setStyle(SignInButton.SIZE_WIDE, SignInButton.COLOR_DARK);
            v.findViewById(R.id.google_sign_in_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A NullPointerException is swallowed and the dialog still closes.
                    try {
                        socialService.getGoogle().beginUserInitiatedSignIn();
                    } catch ( NullPointerException npe) { // NPE never should happen - if it does then toss
                    }
                    dismiss();


                }
            });
        } else {
            v.findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
        }
        v.findViewById(R.id.amzn_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the Amazon authorization UI starts.
                dismiss();

                socialService.amzn.startSignIn();


            }
        });

        v.findViewById(R.id.sign_in_anon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor edit = prefs.edit();
                // Same value GoogleSupport writes when Google sign-in fails.
                edit.putString("online_name", "anon");
                edit.commit();
                // Without a services object, only the preference is written.
                if ( socialService != null ) {
                    socialService.anonLogin(prefs);
                }
            }
        });
        return v;
    }

    void showError() {
        FragmentActivity activity = getActivity();
        // getActivity can return null after the fragment is detached. The resulting exception is
        // caught and no toast is shown.
        try {
            Toast.makeText(activity, "Error Logging into Facebook", Toast.LENGTH_LONG).show();
        } catch ( NullPointerException npe ) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

}
