// Stand-in for Google Play games' realtime.RoomStatusUpdateListener (with the peer-to-peer
// callbacks that the code implements beside them).
package com.google.android.gms.games.multiplayer.realtime;

import java.util.List;

/**
 * Room connection and peer-change callbacks; each peer callback receives the affected participant
 * ids.
 */
public interface RoomStatusUpdateListener {
    void onConnectedToRoom(Room room);

    void onDisconnectedFromRoom(Room room);

    void onPeerDeclined(Room room, List<String> participantIds);

    void onPeerInvitedToRoom(Room room, List<String> participantIds);

    void onPeerJoined(Room room, List<String> participantIds);

    void onPeerLeft(Room room, List<String> participantIds);

    void onPeersConnected(Room room, List<String> participantIds);

    void onPeersDisconnected(Room room, List<String> participantIds);

    void onRoomAutoMatching(Room room);

    void onRoomConnecting(Room room);

    void onP2PConnected(String participantId);

    void onP2PDisconnected(String participantId);
}
