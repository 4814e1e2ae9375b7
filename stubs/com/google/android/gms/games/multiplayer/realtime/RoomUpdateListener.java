// Stand-in for Google Play games' realtime.RoomUpdateListener.
package com.google.android.gms.games.multiplayer.realtime;

/**
 * Status-coded results of room operations.
 */
public interface RoomUpdateListener {
    void onJoinedRoom(int statusCode, Room room);

    void onLeftRoom(int statusCode, String roomId);

    void onRoomConnected(int statusCode, Room room);

    void onRoomCreated(int statusCode, Room room);
}
