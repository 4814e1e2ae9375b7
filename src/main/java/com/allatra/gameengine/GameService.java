package com.allatra.gameengine;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.allatra.GameEngine2.GameActivity;
import com.allatra.android.net.GameInfo;
import com.allatra.android.net.RemoteClient;
import com.allatra.android.net.RemoteGameInterface;
import com.allatra.common.game.ConnectionListener;
import com.allatra.common.game.GameStrategy;
import com.google.android.gms.games.multiplayer.realtime.Room;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the game, local or online, apart from the activity, so that it goes on while the screen is
 * away. States: 0 menu, 1 lobby, 2 joining a table, 3 at the table.
 */
public abstract class GameService extends Service implements RemoteGameInterface {
    public static int icon;
    public static String runningStr;
    public static Class<?> intentClass;
    public static String appName;

    protected String gameId;
    protected String lobbyId;
    public GameInterface mGameInterface;

    static final String SAVED_GAME = "savedGame";

    GameActivity activity;
    ConnectionListener listener;
    RemoteGameInterface uiListener;
    int state;
    /** The saved game that restore hands to the new local game. */
    JSONObject savedGame;

    RemoteClient client;
    String socialId;
    /** The table that the player joined or sits at. */
    String table;

    public class GameServiceClientBinder extends Binder {
        public GameService getService() {
            return GameService.this;
        }
    }

    final IBinder binder = new GameServiceClientBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.allatra.gameengine.FOREGROUND".equals(intent.getAction())) {
            PendingIntent pi = PendingIntent.getActivity(this, 0, new Intent(this, intentClass), 0);
            Notification n = new Notification.Builder(this).setSmallIcon(icon).setContentTitle(appName)
                    .setContentText(runningStr).setContentIntent(pi).build();
            startForeground(1, n);
        }
        return START_STICKY;
    }

    public abstract void startLocalGame();

    public abstract boolean restoreLocalGame(JSONObject saved);

    public abstract int getNumPlayers(int variant);

    public abstract Class<?> getGameClass(int variant);

    public abstract int getPort();

    public abstract void addChallenge(List<GameInfo> list);

    public abstract String getHost();

    public abstract boolean supportChat();

    public void setActivity(GameActivity a) {
        activity = a;
    }

    public Context getActivity() {
        return activity != null ? activity : this;
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    public void setListener(ConnectionListener l) {
        listener = l;
    }

    public void setUIListener(RemoteGameInterface l) {
        uiListener = l;
        // Without a screen the client handles plays itself and posts the turn notification.
        if (client != null)
            client.setHandler(l == null ? null : this);
    }

    public int getState() {
        // A local game that is over leaves the table for the menu.
        return state == 3 && localGame() != null && !isGameRunning() ? 0 : state;
    }

    public void setState(int s) {
        state = s;
    }

    public boolean isRemoteGame() {
        return client != null;
    }

    public boolean isGameRunning() {
        return mGameInterface != null && mGameInterface.isGameRunning();
    }

    public String getId() {
        return mGameInterface != null ? mGameInterface.getId() : socialId;
    }

    /** A board for the local player. */
    void deliver(JSONObject board) {
        if (listener != null)
            listener.onData(board);
    }

    LocalNetworkGame localGame() {
        return mGameInterface instanceof LocalNetworkGame ? (LocalNetworkGame) mGameInterface : null;
    }

    /** Keeps a running local game where the next start of the service finds it. */
    public void save() {
        LocalNetworkGame g = localGame();
        if (g == null || !g.isGameRunning())
            return;
        try {
            prefs().edit().putString(SAVED_GAME, g.getSaveState().toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Brings back a saved local game when none runs. */
    public boolean restore() {
        String s = prefs().getString(SAVED_GAME, null);
        if (s == null || isGameRunning() || isRemoteGame())
            return false;
        try {
            savedGame = new JSONObject(s);
            if (restoreLocalGame(savedGame))
                return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs().edit().remove(SAVED_GAME).commit();
        return false;
    }

    public GameStrategy getStrategy(String playerId) {
        LocalNetworkGame g = localGame();
        return g != null ? g.strategies.get(playerId) : null;
    }

    public String getLog() {
        LocalNetworkGame g = localGame();
        return g != null ? g.getLog() : "";
    }

    public void endGame(boolean notify) {
        if (mGameInterface != null)
            mGameInterface.endGame(notify);
        if (isRemoteGame()) {
            if (table != null)
                client.leaveGame(lobbyId, table);
            table = null;
            state = 1;
        } else {
            mGameInterface = null;
            prefs().edit().remove(SAVED_GAME).commit();
            state = 0;
        }
    }

    /** Sends the current board or list again. */
    public void back() {
        LocalNetworkGame g = localGame();
        if (g != null)
            g.back();
        else if (client != null)
            client.back(state == 1 || table == null ? lobbyId : table);
    }

    public void sendMessage(JSONObject msg) {
        LocalNetworkGame g = localGame();
        if (g != null)
            g.sendPlay(msg);
        else if (client != null)
            client.makePlay(table, msg);
    }

    public void sendChat(String msg) {
        if (client != null) {
            client.gameId = table;
            client.sendChat(msg);
        }
    }

    String onlineName() {
        return prefs().getString("online_name", "anon");
    }

    /** Connects to the game server, or to the one that the settings name, and logs in. */
    public void startRemoteGame(String socialId) {
        LocalNetworkGame g = localGame();
        if (g != null)
            endGame(false);
        this.socialId = socialId;
        mGameInterface = new RemoteGame();
        if (client != null && !client.done) {
            // Still connected (the screen came back): the client reports here again, no new login.
            client.setHandler(this);
            return;
        }
        client = new RemoteClient();
        client.c = this;
        client.host = prefs().getString("server_host", getHost());
        client.port = Integer.parseInt(prefs().getString("server_port", "" + getPort()));
        // An id names its sign-in service before the "/", as in "facebook/...".
        String service = socialId.split("/")[0];
        client.setup(this, service, socialId);
        client.login(socialId, service, onlineName());
    }

    public void joinGame(String identifier, String partId) {
        table = identifier;
        state = 2;
        client.joinGame(lobbyId, identifier, onlineName(), partId);
    }

    public void joinRemoteGame(String roomId, String participantId) {
        joinGame(roomId, participantId);
    }

    /** Leaves the pending table; the state goes to 1 when the server answers (pendingGameLeave). */
    public void cancelJoin() {
        if (client != null && table != null)
            client.leaveGame(lobbyId, table);
        else
            state = 1;
        table = null;
    }

    public void createCustomGame(Room room, String playerId) {
        table = room.getRoomId();
        state = 2;
        client.joinCustomGame(lobbyId, room, onlineName(), playerId, getNumPlayers(0), getGameClass(0));
    }

    public void declineInvite(Room room, List<String> players) {
        if (client != null)
            client.updateRoomStatus(lobbyId, room);
    }

    public void disconnect(boolean notify) {
        if (client != null) {
            // A connection that we close is not a lost one: the client reports no more.
            client.setHandler(null);
            client.disconnect();
        }
        client = null;
        table = null;
        if (mGameInterface instanceof RemoteGame)
            mGameInterface = null;
        state = 0;
    }

    // What the server sends, passed on to the screen.

    @Override
    public void gameList(List<GameInfo> list) {
        if (state != 2 && state != 3)
            state = 1;
        if (uiListener != null)
            uiListener.gameList(list);
    }

    @Override
    public void receivedChat(String from, String msg) {
        if (uiListener != null)
            uiListener.receivedChat(from, msg);
    }

    @Override
    public void gamePlay(JSONObject msg) {
        // The table was ended or left: its board is not drawn.
        if (table == null)
            return;
        state = 3;
        deliver(msg);
        if (uiListener != null)
            uiListener.gamePlay(msg);
    }

    @Override
    public void connected(boolean success) {
        if (uiListener != null)
            uiListener.connected(success);
    }

    @Override
    public void disconnected() {
        client = null;
        state = 0;
        if (uiListener != null)
            uiListener.disconnected();
    }

    @Override
    public void status(int progress, String detail) {
        if (uiListener != null)
            uiListener.status(progress, detail);
    }

    @Override
    public synchronized void onError(int code, String detail) {
        // The client's threads may both report one failure: the first closes the connection.
        if (client == null)
            return;
        disconnect(false);
        if (uiListener != null)
            uiListener.onError(code, detail);
    }

    @Override
    public void mustUpgrade() {
        disconnect(false);
        if (uiListener != null)
            uiListener.mustUpgrade();
    }

    @Override
    public void pendingGameUpdate(JSONObject gameInfo) {
        state = 2;
        if (uiListener != null)
            uiListener.pendingGameUpdate(gameInfo);
    }

    @Override
    public void pendingGameLeave() {
        if (uiListener != null)
            uiListener.pendingGameLeave();
        state = 1;
    }

    /** The table on the server, as the service's running game. */
    class RemoteGame implements GameInterface {
        public boolean isGameRunning() {
            return state == 3;
        }

        public void endGame(boolean notify) {
        }

        public void start() {
        }

        public boolean restore() {
            return false;
        }

        public String getId() {
            return socialId;
        }
    }
}
