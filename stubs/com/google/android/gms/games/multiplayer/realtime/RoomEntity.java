// Stand-in for Google Play games' com.google.android.gms.games.multiplayer.realtime.RoomEntity: a
// room with its creator (a participant id), participants and game variant.
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Returns its constructor's values unchanged; unlike Play games' Room, this Room lacks getVariant
 * and getParticipants, so callers need RoomEntity.
 */
public class RoomEntity implements Room {

    private final String roomId;
    private final String creatorId;
    private final String description;
    private final int variant;
    private final ArrayList<Participant> participants;

    public RoomEntity(String roomId, String creatorId, String description, int variant,
                      ArrayList<Participant> participants) {
        this.roomId = roomId;
        this.creatorId = creatorId;
        this.description = description;
        this.variant = variant;
        this.participants = participants;
    }

    @Override
    public String getRoomId() {
        return roomId;
    }

    @Override
    public String getCreatorId() {
        return creatorId;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public int getVariant() {
        return variant;
    }

    public ArrayList<Participant> getParticipants() {
        return participants;
    }
}
