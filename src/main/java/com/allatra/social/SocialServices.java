/*
 * Forwards Android activity lifecycle calls to up to three social providers, held in the facebook,
 * google and amzn fields. One active provider, kept in currentProvider, answers the identity, icon
 * and leaderboard requests. Each provider gets this object when it is built and reports sign-in
 * back through updateCurrentProvider, which notifies the listener. A provider field that is null,
 * because construction failed or a lifecycle call threw an Error, is skipped by every forwarding
 * method that null-checks it. Challenges and invitations go only to the google provider.
 */
package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.allatra.android.net.GameInfo;
import com.google.android.gms.games.multiplayer.Invitation;

import java.util.List;

public class SocialServices {
    FacebookSocialProvider facebook;
    GoogleSupport google;
    AmazonSocialProvider amzn;
    SocialProvider currentProvider;
    SocialListener listener;

    /**
     * This getter and those below return false, "" or 0 when no provider is active.
     */
    public boolean isAuthenticated() {
        return currentProvider != null ? currentProvider.signedIn() : false;
    }

    public String getName() {
        return currentProvider != null ? currentProvider.getFirstName() : "";
    }

    public String getId() {
        return currentProvider != null ? currentProvider.getId() : "";
    }

    /**
     * The listener hears signedOut even when no provider was active, so its state is reset either
     * way.
     */
    public void signout() {
        if (currentProvider != null) {
            currentProvider.signOut();
            currentProvider = null;
        }
        if (listener != null)
            listener.signedOut();
    }

    public void setListener(SocialListener listener) {
        this.listener = listener;
    }

    public SocialServices(Activity activity) {
        // Providers are built in order; if one throws IllegalArgumentException, it and every
        // provider after it stay null.
        try {
            facebook = new FacebookSocialProvider(activity, this);
            google = new GoogleSupport(activity, this);
            amzn = new AmazonSocialProvider(activity, this);
        } catch (IllegalArgumentException e) { }
    }

    public void onCreate(Bundle savedInstanceState){
        if (facebook != null)
            facebook.onCreate(savedInstanceState);
        // An Error thrown by a provider drops that provider by nulling its field, so later
        // null-checked calls pass it over while the others carry on.
        try {
            if (google != null)
                google.onCreate();
        } catch(Error e) {
            google = null;
        }
        try {
            if (amzn != null) {
                amzn.onCreate(savedInstanceState);
            }
        } catch(Error e) {
            amzn = null;
        }
    }

    public void onResume() {
        if (facebook != null)
            facebook.onResume();
    }

    public void onPause() {
        if (facebook != null)
            facebook.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebook != null)
            facebook.onActivityResult(requestCode, resultCode, data);
        if (google != null)
            google.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (facebook != null)
            facebook.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        if (facebook != null)
            facebook.onSaveInstanceState(outState);
    }

    public void onStart(Activity activity) {
        try {
            if (google != null)
                google.onStart(activity);
        } catch(Error e) {
            google = null;
        }
        try {
            if (amzn != null) {
                amzn.onStart(activity);
            }
        } catch(Error e) {
            amzn = null;
        }
    }

    public void onStop() {
        if (google != null)
            google.onStop();
    }

    /**
     * Returns null when the google provider was dropped or never built.
     */
    public GameHelper getGoogle() {
        return google == null ? null :google.googleGameHelper;
    }

    /**
     * Replaces any current provider with an anonymous one backed by these preferences; a null sp
     * leaves the state unchanged.
     */
    public void anonLogin(SharedPreferences sp) {
        if (sp != null) {
            updateCurrentProvider(new AnonProvider(sp));
        }
    }

    public void doChallenge(Activity activity, GameInfo gameInfo) {
        google.doChallenge(gameInfo);
    }

    public void addChallenge(List<GameInfo> gameList) {
        // The entry is added when google is null or useGoogle is set. Its identifier
        // "challenge//muggins" starts with "challenge/", so doChallengeGame sends it to google
        // when that provider exists.
        if (google == null || useGoogle) {
            GameInfo gi = new GameInfo("Challenge - Muggins", "Challenge a friend to play Muggins", "challenge//muggins");
            gameList.add(gi);
        }
    }

    boolean useGoogle;
    public boolean doChallengeGame(GameInfo info) {
        boolean doneChallenge = false;

        // Any other identifier, or a missing google provider, returns false and does nothing.
        if (google != null && info.identifier.startsWith("challenge/")) {
            google.doChallenge(info);
            doneChallenge = true;
        }
        return doneChallenge;
    }

    public void declineInvitation(Invitation invite) {
        if (google != null)
            google.declineInvitation(invite);
    }

    public void acceptInvitation(Invitation invite) {
        if (google != null)
            google.acceptInvitation(invite);
    }

    public boolean supportsChallenge() {
        // Compares references, so challenges need the google object itself to be the active
        // provider, not just signed in.
        return google != null && google == currentProvider && google.signedIn();
    }

    public void leaveRoom() {
        if (google != null)
            google.leaveRoom();
    }

    /**
     * The previous provider is not signed out, and the listener gets signedIn on every call,
     * including the anonymous login.
     */
    public void updateCurrentProvider(SocialProvider provider) {
        currentProvider = provider;
        if (listener != null)
            listener.signedIn();
    }

    public int getIcon() {
        return currentProvider != null ? currentProvider.getIconId() : 0;
    }

    public void showLeaderBoard(String leaderBoardId) {
        if (currentProvider != null)
            currentProvider.showLeaderBoard(leaderBoardId);
    }
}
