package com.allatra.social;

import com.google.android.gms.games.multiplayer.Invitation;

/**
 * Callbacks from a provider to the game. joinGame receives a room id and the local player id.
 */
public interface SocialListener {
    public void signedIn();
    public void signedOut();
    public void joinGame(String game, String part);
    public void receivedInvite(Invitation i);
    public void startCustomGame();

    public void onError(String s1, String s2);
}
