// Stand-in for Google Play games' com.google.android.gms.games.Player: a signed-in or invited player.
package com.google.android.gms.games;

public class Player {

    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
