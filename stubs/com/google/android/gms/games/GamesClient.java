// Stand-in for Google Play games' com.google.android.gms.games.GamesClient. Connecting signs in the
// stand-in user (standin.StandInUser: name and id from the default SharedPreferences). Rooms are
// built here from the RoomConfig and the invitations handed in; their listeners are answered on
// the main looper, as the real client answers from the service. No network.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomEntity;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.StandInUser;

public class GamesClient {

    public static final int STATUS_OK = 0;
    /** Answer to joining a room through an invitation this client does not hold. */
    private static final int STATUS_INVALID_REAL_TIME_ROOM_ID = 7002;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Player currentPlayer;
    private OnInvitationReceivedListener invitationListener;
    private final Map<String, Invitation> invitations = new HashMap<String, Invitation>();
    private final Map<RoomEntity, RoomConfig> createdRooms = new HashMap<RoomEntity, RoomConfig>();

    public GamesClient(Context context) {
        this.context = context;
    }

    /**
     * Signs the stand-in user in. The client is connected when the posted work runs, which then
     * runs onConnected (may be null).
     */
    public void connect(final Runnable onConnected) {
        main.post(new Runnable() {
            @Override
            public void run() {
                currentPlayer = new Player(StandInUser.id(context), StandInUser.name(context));
                if (onConnected != null) {
                    onConnected.run();
                }
            }
        });
    }

    public void disconnect() {
        currentPlayer = null;
    }

    public boolean isConnected() {
        return currentPlayer != null;
    }

    /** The signed-in player, null until connected. */
    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    private void requireConnected() {
        if (!isConnected()) {
            throw new IllegalStateException("GamesClient is not connected");
        }
    }

    private static String participantId(String playerId) {
        return "p_" + playerId;
    }

    /** Creates a room with the current player as creator and the config's players invited. */
    public void createRoom(RoomConfig config) {
        requireConnected();
        ArrayList<Participant> participants = new ArrayList<Participant>();
        String creatorId = participantId(currentPlayer.getPlayerId());
        participants.add(new Participant(creatorId, currentPlayer, Participant.STATUS_JOINED));
        for (String playerId : config.getInvitedPlayerIds()) {
            participants.add(new Participant(participantId(playerId), new Player(playerId, playerId),
                    Participant.STATUS_INVITED));
        }
        RoomEntity room = new RoomEntity(UUID.randomUUID().toString(), creatorId,
                "Room of " + currentPlayer.getDisplayName(), config.getVariant(), participants);
        createdRooms.put(room, config);
        answer(config.getRoomUpdateListener(), room, true);
    }

    /** Joins the room of an invitation handed in through receiveInvitation. */
    public void joinRoom(RoomConfig config) {
        requireConnected();
        final RoomUpdateListener listener = config.getRoomUpdateListener();
        Invitation invitation = invitations.remove(config.getInvitationId());
        if (invitation == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onJoinedRoom(STATUS_INVALID_REAL_TIME_ROOM_ID, null);
                }
            });
            return;
        }
        ArrayList<Participant> participants = new ArrayList<Participant>();
        boolean listed = false;
        for (Participant p : invitation.getParticipants()) {
            if (p.getPlayer().getPlayerId().equals(currentPlayer.getPlayerId())) {
                p = new Participant(p.getParticipantId(), p.getPlayer(), Participant.STATUS_JOINED);
                listed = true;
            }
            participants.add(p);
        }
        if (!listed) {
            participants.add(new Participant(participantId(currentPlayer.getPlayerId()), currentPlayer,
                    Participant.STATUS_JOINED));
        }
        Participant inviter = invitation.getInviter();
        RoomEntity room = new RoomEntity(invitation.getInvitationId(), inviter.getParticipantId(),
                "Room of " + inviter.getDisplayName(), invitation.getVariant(), participants);
        answer(listener, room, false);
    }

    private void answer(final RoomUpdateListener listener, final RoomEntity room, final boolean created) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (created) {
                    listener.onRoomCreated(STATUS_OK, room);
                } else {
                    listener.onJoinedRoom(STATUS_OK, room);
                }
                listener.onRoomConnected(STATUS_OK, room);
            }
        });
    }

    public void leaveRoom(final RoomUpdateListener listener, final String roomId) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onLeftRoom(STATUS_OK, roomId);
            }
        });
    }

    public void registerInvitationListener(OnInvitationReceivedListener listener) {
        invitationListener = listener;
    }

    /**
     * Hands an invitation to this client, as the service would when another player invites the
     * signed-in one: it is kept for joinRoom and passed (posted) to the registered listener.
     */
    public void receiveInvitation(final Invitation invitation) {
        invitations.put(invitation.getInvitationId(), invitation);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (invitationListener != null) {
                    invitationListener.onInvitationReceived(invitation);
                }
            }
        });
    }

    /**
     * Tells this client that an invited player declined, as the service tells a room's creator:
     * in each room this client created that invites the player, the participant is marked declined
     * and the room's status listener hears it (posted).
     */
    public void peerDeclined(String playerId) {
        for (final Map.Entry<RoomEntity, RoomConfig> e : createdRooms.entrySet()) {
            ArrayList<Participant> participants = e.getKey().getParticipants();
            for (int i = 0; i < participants.size(); i++) {
                final Participant p = participants.get(i);
                if (p.getPlayer().getPlayerId().equals(playerId) && p.getStatus() == Participant.STATUS_INVITED) {
                    participants.set(i, new Participant(p.getParticipantId(), p.getPlayer(), Participant.STATUS_DECLINED));
                    final RoomStatusUpdateListener listener = e.getValue().getRoomStatusUpdateListener();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPeerDeclined(e.getKey(), Collections.singletonList(p.getParticipantId()));
                        }
                    });
                }
            }
        }
    }

    public void declineRoomInvitation(String invitationId) {
        invitations.remove(invitationId);
    }

    /** The player picker's intent; its result carries the "players" string list. */
    public Intent getSelectPlayersIntent(int minPlayers, int maxPlayers) {
        return new Intent("com.google.android.gms.games.SELECT_PLAYERS")
                .putExtra("min_players", minPlayers)
                .putExtra("max_players", maxPlayers);
    }

    public Intent getLeaderboardIntent(String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                .putExtra("leaderboard_id", leaderboardId);
    }
}
