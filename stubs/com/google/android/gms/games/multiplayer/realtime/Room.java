// Stand-in for Google Play games' com.google.android.gms.games.multiplayer.realtime.Room.
package com.google.android.gms.games.multiplayer.realtime;

public interface Room {
    String getRoomId();

    String getCreatorId();

    String getDescription();
}
