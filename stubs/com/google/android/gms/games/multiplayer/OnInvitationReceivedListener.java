// Stand-in for Google Play games' com.google.android.gms.games.multiplayer.OnInvitationReceivedListener.
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
    void onInvitationReceived(Invitation invitation);
}
