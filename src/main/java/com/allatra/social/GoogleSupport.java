/*
 * Handles Google Play Games sign-in and real-time multiplayer through GameHelper. This object is
 * the helper's sign-in listener and also the room, message, status and invitation listener for
 * every room config it builds. After sign-in it caches the player's name and a "googleplay/" id,
 * tells its SocialListener adapter, joins any pending invitation and registers for new ones.
 * doChallenge opens the player picker, and that result, passed through onActivityResult, creates a
 * room. Room callbacks track a single lastRoom and clear keep-screen-on when creating, joining or
 * connecting fails. The host must call onCreate before onStart and onStop, and pass activity
 * results on.
 */
package com.allatra.social;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.GameEngine2.RemoteGameHandler;
import com.allatra.android.net.GameInfo;
import com.allatra.gameengine.R;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.ArrayList;
import java.util.List;

public class GoogleSupport implements SocialProvider, GameHelper.GameHelperListener,RoomUpdateListener, RealTimeMessageReceivedListener,
        RoomStatusUpdateListener, OnInvitationReceivedListener {


    GameHelper googleGameHelper;
    Activity activity;
    SocialListener googleListener;
    String name;
    String id;
    SocialServices ss;
    /**
     * The one room being tracked. It is set on a successful create or join and cleared by
     * leaveRoom.
     */
    Room lastRoom;
    /**
     * Saved by doChallenge and read when the picker result returns, to apply the game variant.
     */
    GameInfo lastGameInfo;

    public GoogleSupport(Activity activity, SocialServices socialServices) {
        this.activity = activity;
        ss = socialServices;
        googleGameHelper = new GameHelper(activity);
        // Adapts GameHelper and room events to the services object. Sign-in sets useGoogle and
        // registers this provider, sign-out clears it and calls signout, and the remaining events
        // go to the services object's listener.
        googleListener = new SocialListener() {
            @Override
            public void signedIn() {
                ss.useGoogle = true;
                ss.updateCurrentProvider(GoogleSupport.this);
            }

            @Override
            public void signedOut() {
                ss.useGoogle = false;
                ss.signout();
            }

            @Override
            public void joinGame(String roomId, String partId) {
                if (ss.listener != null) ss.listener.joinGame(roomId, partId);
            }

            @Override
            public void receivedInvite(Invitation invite) {
                ss.listener.receivedInvite(invite);
            }

            @Override
            public void startCustomGame() {
                ss.listener.startCustomGame();
            }

            @Override
            public void onError(String message, String detail) {
                if (ss.listener != null) ss.listener.onError(message, detail);
            }
        };
    }

    @Override
    public void onSignInFailed() {
        // Stores the same "online_name" value as the anonymous login button in LoginFragment.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("online_name", "anon");
        edit.commit();
    }

    @Override
    public void onSignInSucceeded() {

        // The player is read before the listener is told, so updateCurrentProvider sees the new
        // name and id. A missing client or player leaves the earlier values.
        GamesClient gc = googleGameHelper.getGamesClient();
        if (gc != null) {
            Player p = gc.getCurrentPlayer();
            if (p != null) {
                name = p.getDisplayName();
                id = "googleplay/"+p.getPlayerId();
            }
        }

        if (googleListener != null) {
            googleListener.signedIn();
        }

        // A pending invitation is joined straight away and the screen is kept on. onJoinedRoom
        // clears the flag if joining fails.
        if (googleGameHelper.getInvitationId() != null) {
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.setInvitationIdToAccept(googleGameHelper.getInvitationId());
            googleGameHelper.getGamesClient().joinRoom(roomConfigBuilder.build());
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }


        // Registered again after every successful sign-in, so onInvitationReceived gets new
        // invitations.
        googleGameHelper.getGamesClient().registerInvitationListener(this);
    }

    public void onCreate() {

        // Asks for the games client only. This must run before onStart so the helper has its
        // listener.
        googleGameHelper.setup(this, GameHelper.CLIENT_GAMES);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        googleGameHelper.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the helper first. onSelectPlayers then ignores any codes other than
        // the picker's.
        onSelectPlayers(requestCode, resultCode, data);
    }

    public void onSelectPlayers(final int request, final int response, final Intent data) {
        // A cancelled picker or any other request code does nothing.
        if (request == RC_SELECT_PLAYERS && response == Activity.RESULT_OK) {
            data.getExtras();
            // get the invitee list
            final ArrayList<String> invitees = data.
                    getStringArrayListExtra("players");

            // get automatch criteria
            int minAutoMatchPlayers = data.getIntExtra("min_automatch_players", 0);
            // Both extras default to 0. When both are 0 no auto-match criteria are set and only
            // the chosen invitees are asked. A min and max of 1 add one random opponent, with
            // exclusive bit mask 0.
            int maxAutoMatchPlayers = data.getIntExtra("max_automatch_players", 0);

            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.addPlayersToInvite(invitees);
            if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0)
                roomConfigBuilder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0));

            // Only a positive variant is applied. Otherwise the builder's default is kept.
            if (lastGameInfo != null && lastGameInfo.variant > 0) {
                roomConfigBuilder.setVariant(lastGameInfo.variant);
            }

            // kick the match off

            if (googleListener != null) {
                // The listener hears about the custom game before the room request is sent.
                googleListener.startCustomGame();
            }

            RoomConfig roomConfig = roomConfigBuilder.build();

            // The outcome is delivered asynchronously to onRoomCreated.
            googleGameHelper.getGamesClient().createRoom(roomConfig);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        }
    }

    /**
     * Request code that ties doChallenge's picker launch to its result in onSelectPlayers.
     */
    public final static int RC_SELECT_PLAYERS = 13002;

    static final int RC_INVITATION_INBOX = 10000 + 301;


    private RoomConfig.Builder makeBasicRoomConfigBuilder() {
        // Every room config routes room updates, messages and status changes back to this object.
        return RoomConfig.builder(this)
                .setMessageReceivedListener(this)
                .setRoomStatusUpdateListener(this);
    }

    public final static int RC_WAITING_ROOM = 13003;

    void waitingRoom() {

    }


    public void onStart(Activity activity) {
        googleGameHelper.onStart(activity);

    }

    public void onStop() {
        googleGameHelper.onStop();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns "" when there is no client or player, so room handlers then get an empty participant
     * id.
     */
    public String getPlayerId() {
        GamesClient gc = googleGameHelper.getGamesClient();
        if (gc != null) {
            Player p = gc.getCurrentPlayer();
            if (p != null) {
                return p.getPlayerId();
            }
        }
        return "";
    }

    @Override
    public void signOut() {
        googleGameHelper.signOut();
    }

    @Override
    public void onRealTimeMessageReceived(RealTimeMessage message) {

    }

    @Override
    public void onJoinedRoom(int statusCode, Room room) {

        // Failure lets the screen sleep again. Success leaves any earlier room first, so at most
        // one room is tracked.
        if (statusCode != GamesClient.STATUS_OK) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );
        } else {

            // leave the previously joined room before tracking the new one
            if (lastRoom != null) {
                googleGameHelper.getGamesClient().leaveRoom(this, lastRoom.getRoomId());
                lastRoom = null;
            }

            lastRoom = room;

            if (googleListener != null) {
                googleListener.joinGame(room.getRoomId(), getPlayerId());
            }
        }
    }

    @Override
    public void onLeftRoom(int statusCode, String roomId) {

    }

    @Override
    public void onRoomConnected(int statusCode, Room room) {

        // Only failure is handled, by dropping keep-screen-on. A successful connection changes
        // nothing here.
        if (statusCode != GamesClient.STATUS_OK) {
            // let screen go to sleep
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );

        }


    }

    @Override
    public void onRoomCreated(int statusCode, Room room) {

        if (statusCode != GamesClient.STATUS_OK) {
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            );

            // Returns before lastRoom changes, so a failed creation keeps the earlier room.
            return;
        }
        // Assumes the host activity is a GameActivity. Any other activity makes this cast throw
        // ClassCastException.
        GameActivity ga = (GameActivity) activity;
        RemoteGameHandler remoteHandler = ga.getRemoteGameHandler();
        lastRoom = room;
        remoteHandler.createCustomGame(room, getPlayerId());

    }

    @Override
    public void onConnectedToRoom(Room room) {

    }

    @Override
    public void onDisconnectedFromRoom(Room room) {

    }

    @Override
    public void onPeerDeclined(Room room, List<String> list) {
        GameActivity ga = (GameActivity) activity;
        RemoteGameHandler remoteHandler = ga.getRemoteGameHandler();
        // The remote handler is told which players declined, along with the room.
        remoteHandler.declineInvite(room, list);
    }

    @Override
    public void onPeerInvitedToRoom(Room room, List<String> list) {

    }

    @Override
    public void onPeerJoined(Room room, List<String> list) {

    }

    @Override
    public void onPeerLeft(Room room, List<String> list) {

    }

    @Override
    public void onPeersConnected(Room room, List<String> list) {

    }

    @Override
    public void onPeersDisconnected(Room room, List<String> list) {

    }

    @Override
    public void onRoomAutoMatching(Room room) {

    }

    @Override
    public void onRoomConnecting(Room room) {

    }

    @Override
    public void onInvitationReceived(Invitation invitation) {
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());
        // The invitation is only passed to the listener. Joining is left to acceptInvitation.
        roomConfigBuilder.build();

        if (googleListener != null) {
            googleListener.receivedInvite(invitation);
        }
    }

    void acceptInvitation(Invitation invitation) {
        RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
        roomConfigBuilder.setInvitationIdToAccept(invitation.getInvitationId());
        RoomConfig r = roomConfigBuilder.build();
        // The join result comes back in onJoinedRoom, which replaces the tracked room.
        googleGameHelper.getGamesClient().joinRoom(r);

    }

    public void doChallenge(GameInfo info) {
        // Saved before the connection check so the later picker result can read its variant.
        lastGameInfo = info;
        GamesClient gc = googleGameHelper.getGamesClient();
        if (!gc.isConnected()) {
            if (googleListener != null) {
                // When the client is not connected, the user sees an error and no picker opens.
                googleListener.onError("Google Not Ready.", "Please wait for google or sign back in");
            }
            return;
        }
        // The picker counts opponents without the current player. For example, minPlayers 2 and
        // maxPlayers 4 open it with bounds 1 and 4.
        Intent intent = gc.getSelectPlayersIntent(info.minPlayers - 1, info.maxPlayers);
        activity.startActivityForResult(intent, RC_SELECT_PLAYERS);
    }

    public void declineInvitation(Invitation invitation) {
        googleGameHelper.getGamesClient().declineRoomInvitation(invitation.getInvitationId());
    }


    @Override
    public void onP2PConnected(String participantId) {

    }

    @Override
    public void onP2PDisconnected(String participantId) {

    }

    public void leaveRoom() {
        if (lastRoom != null) {
            googleGameHelper.getGamesClient().leaveRoom(this, lastRoom.getRoomId());
        }
        // Cleared even when no room was tracked, so repeated calls do nothing.
        lastRoom = null;
    }

    @Override
    public boolean signedIn() {
        // Reads the helper's sign-in flag directly, with no cached copy here.
        return googleGameHelper.mSignedIn;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getFirstName() {
        // Same shortening as the other providers: "Ann Bo" becomes "Ann B.", and a single word is
        // returned unchanged.
        String[] separated = this.getName().split(" +");
        String s = "";

        if ( separated.length > 0) {
            s = s + separated[0];
        }

        if( separated.length > 1) {
            s += " "+separated[1].substring(0, 1) + ".";
        }
        return s;
    }

    @Override
    public int getIconId() {
        return R.drawable.gplus_icon;
    }

	@Override
	public void showLeaderBoard(String leaderBoard) {

        // Opens the Play Games leaderboard screen for the given id under request code 412.
        int REQUEST_LEADERBOARD = 412;
        activity.startActivityForResult(googleGameHelper.getGamesClient().getLeaderboardIntent(leaderBoard),
                REQUEST_LEADERBOARD);
	}

	/**
	 * Scores are not submitted here.
	 */
	@Override
	public void updateScore(String leaderboard, int pts) {
		
	}
}
