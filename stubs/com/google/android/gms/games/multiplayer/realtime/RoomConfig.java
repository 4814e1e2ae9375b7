// Stand-in for Google Play games' com.google.android.gms.games.multiplayer.realtime.RoomConfig and
// its Builder: what GamesClient needs to create or join a room.
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {

    /** Variant of a room that was given none. */
    static final int ROOM_VARIANT_ANY = -1;

    private final Builder b;

    /**
     * Unlike the library, which copies the builder's values, this config keeps the builder itself,
     * so any setter called after build() still changes this config.
     */
    private RoomConfig(Builder b) {
        this.b = b;
    }

    /** Auto-match criteria: how many random players the service may add to the room. */
    public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
        Bundle criteria = new Bundle();
        criteria.putInt("min_automatch_players", minAutoMatchPlayers);
        criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
        criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
        return criteria;
    }

    public static Builder builder(RoomUpdateListener listener) {
        return new Builder(listener);
    }

    public RoomUpdateListener getRoomUpdateListener() {
        return b.roomUpdateListener;
    }

    public RoomStatusUpdateListener getRoomStatusUpdateListener() {
        return b.statusListener;
    }

    public String getInvitationId() {
        return b.invitationId;
    }

    public ArrayList<String> getInvitedPlayerIds() {
        return b.invitedPlayerIds;
    }

    public int getVariant() {
        return b.variant;
    }

    public static final class Builder {
        final RoomUpdateListener roomUpdateListener;
        RoomStatusUpdateListener statusListener;
        String invitationId;
        final ArrayList<String> invitedPlayerIds = new ArrayList<String>();
        int variant = ROOM_VARIANT_ANY;

        private Builder(RoomUpdateListener listener) {
            roomUpdateListener = listener;
        }

        /**
         * The listener is ignored in this stub, unlike the library, whose builder keeps it for the
         * room's real-time messages.
         */
        public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
            return this;
        }

        public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
            statusListener = listener;
            return this;
        }

        public Builder setInvitationIdToAccept(String invitationId) {
            this.invitationId = invitationId;
            return this;
        }

        public Builder addPlayersToInvite(ArrayList<String> playerIds) {
            invitedPlayerIds.addAll(playerIds);
            return this;
        }

        public Builder setVariant(int variant) {
            this.variant = variant;
            return this;
        }

        /** No matchmaking service runs here, so no random player is added to the room. */
        public Builder setAutoMatchCriteria(Bundle criteria) {
            return this;
        }

        public RoomConfig build() {
            return new RoomConfig(this);
        }
    }
}
