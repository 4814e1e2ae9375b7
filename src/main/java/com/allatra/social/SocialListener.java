/*
 * Callbacks that GoogleSupport raises for sign-in changes, room joins, invitations, custom game
 * starts and errors.
 */
package com.allatra.social;

import com.google.android.gms.games.multiplayer.Invitation;

public interface SocialListener {
    public void signedIn();
    public void signedOut();
    public void joinGame(String roomId, String partId);
    public void receivedInvite(Invitation invitation);
    public void startCustomGame();

    public void onError(String message, String detail);
}
