package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;

/**
 * Google sign-in over a GamesClient. A user who signed in once is signed in again on every
 * onStart until signOut; the flag is kept in the default SharedPreferences. The listener hears
 * onSignInSucceeded when the client connects, and onSignInFailed when onStart finds no earlier
 * sign-in.
 */
public class GameHelper {

	public static final int CLIENT_GAMES = 0x01;

	static final String KEY_SIGNED_IN = "googleSignedIn";

	Activity mActivity;
	GameHelperListener mListener;
	GamesClient mGamesClient;
	public boolean mSignedIn;
	String mInvitationId;

	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	public void setup(GameHelperListener listener, int clients) {
		mListener = listener;
		if ((clients & CLIENT_GAMES) != 0) {
			mGamesClient = new GamesClient(mActivity);
			// Until the signed-in user's own listener takes over (GoogleSupport registers it in
			// onSignInSucceeded), an invitation that arrives is kept: the sign-in brings it.
			mGamesClient.registerInvitationListener(new OnInvitationReceivedListener() {
				@Override
				public void onInvitationReceived(Invitation invitation) {
					mInvitationId = invitation.getInvitationId();
				}
			});
		}
	}

	public void onStart(Activity activity) {
		mActivity = activity;
		if (mGamesClient == null)
			return;
		if (prefs().getBoolean(KEY_SIGNED_IN, false))
			connect();
		else
			mListener.onSignInFailed();
	}

	/**
	 * Disconnects; the next onStart signs in again. An invitation the last sign-in brought is
	 * dropped, so it is not accepted twice.
	 */
	public void onStop() {
		if (mGamesClient != null)
			mGamesClient.disconnect();
		mSignedIn = false;
		mInvitationId = null;
	}

	public void beginUserInitiatedSignIn() {
		if (mSignedIn)
			return;
		connect();
	}

	public void signOut() {
		prefs().edit().putBoolean(KEY_SIGNED_IN, false).commit();
		if (mGamesClient != null)
			mGamesClient.disconnect();
		mSignedIn = false;
		mInvitationId = null;
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	/**
	 * The id of the invitation the sign-in brought, or null.
	 */
	public String getInvitationId() {
		return mInvitationId;
	}

	/**
	 * The GamesClient signs in without a resolution screen, so no activity result is this
	 * helper's; GoogleSupport handles its own request codes.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
	}

	void connect() {
		mGamesClient.connect(new Runnable() {
			@Override
			public void run() {
				mSignedIn = true;
				prefs().edit().putBoolean(KEY_SIGNED_IN, true).commit();
				mListener.onSignInSucceeded();
			}
		});
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(mActivity);
	}
}
