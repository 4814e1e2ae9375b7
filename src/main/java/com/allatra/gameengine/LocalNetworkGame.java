/*
 * Runs a game on the device. connect builds one local connection and one computer connection for
 * each other seat, each seat with its own strategy, and hands them to the controller. Boards for
 * the local seat are copied, stamped with their arrival time and delivered to the service. Boards
 * for a computer seat are played COMPUTER_DELAY ms later on the main looper through that seat's
 * strategy. Plays from either side reach the controller through sendPlay, and only while running
 * is true.
 */
package com.allatra.gameengine;

import android.os.Handler;
import android.os.Looper;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game on this device: the local player (id who) against a computer player in each other seat.
 * The computer players take their turns one after another on the main looper, a short pause
 * apart, so that the table can show each play.
 */
public class LocalNetworkGame implements GameInterface {
    /**
     * Milliseconds between a board reaching a computer seat and that seat's play.
     */
    static final long COMPUTER_DELAY = 700;
    static final String[] NAMES = {"You", "East", "Partner", "West"};

    GameService svc;
    String who;
    int numPlayers;
    GameController controller;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Strategies by player id: one for each computer seat, put by its constructor, and one for the
     * local player, which GameService.getStrategy hands out.
     */
    Map<String, GameStrategy> strategies = new HashMap<String, GameStrategy>();
    JSONObject lastBoard;
    boolean running;

    public LocalNetworkGame(GameService svc, String who, int numPlayers, GameController controller) {
        this.svc = svc;
        this.who = who;
        this.numPlayers = numPlayers;
        this.controller = controller;
    }

    /**
     * Computer strategies are created while the connections are built, so mId is set on every
     * entry only after the local one is added. Only then does the controller receive the players,
     * with the local seat first.
     */
    List<Connection> connect() {
        List<Connection> players = new ArrayList<Connection>();
        players.add(new LocalConnection());
        // Seats past the four names are called "Player i".
        for (int i = 1; i < numPlayers; ++i)
            players.add(new ComputerConnection("cpu" + i, i < NAMES.length ? NAMES[i] : "Player " + i));
        strategies.put(who, controller.createStrategy());
        for (Map.Entry<String, GameStrategy> e : strategies.entrySet())
            e.getValue().mId = e.getKey();
        controller.init(players);
        return players;
    }

    @Override
    public void start() {
        connect();
        // running is set before startGame so that plays triggered by the first boards are
        // accepted; a JSONException from the start leaves the game stopped.
        running = true;
        svc.setState(3);
        try {
            controller.startGame();
        } catch (JSONException e) {
            running = false;
        }
    }

    @Override
    public boolean restore() {
        JSONObject saved = svc.savedGame;
        if (saved == null)
            return false;
        try {
            // The board saved by GameService.restore becomes the controller's model before the
            // players connect; transmitModel is called only after connect, once the controller has
            // its players.
            GameModel model = controller.createModel();
            model.deserialize(saved.getJSONObject("board"));
            controller.setGameModel(model);
            connect();
            running = true;
            svc.setState(3);
            controller.transmitModel();
            return true;
        } catch (JSONException e) {
            running = false;
            return false;
        }
    }

    /** The state that save keeps: the board and the number of players. */
    JSONObject getSaveState() throws JSONException {
        return new JSONObject().put("playerCount", numPlayers).put("board", controller.getGameModel().serialize());
    }

    void sendPlay(JSONObject play) {
        if (!running)
            return;
        try {
            controller.handlePlay(play);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends the last board to the local player again. */
    void back() {
        if (lastBoard != null)
            svc.deliver(lastBoard);
    }

    String getLog() {
        return controller.getLog();
    }

    @Override
    public boolean isGameRunning() {
        return running && !controller.isGameOver();
    }

    @Override
    public void endGame(boolean notify) {
        running = false;
        // Drops every computer play still waiting on the handler, so none arrives after the end.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getId() {
        return who;
    }

    class LocalConnection extends Connection {
        LocalConnection() {
            mId = who;
        }

        @Override
        public String getName() {
            return NAMES[0];
        }

        @Override
        public void receiveMessage(JSONObject msg) {
            try {
                // Copied through its text so that the added receive time stays out of the
                // controller's message; lastBoard keeps this copy for back.
                JSONObject board = new JSONObject(msg.toString());
                board.put(MessageData.RECEIVED_TIME, System.currentTimeMillis());
                lastBoard = board;
                svc.deliver(board);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void sendPlay(JSONObject play) {
            LocalNetworkGame.this.sendPlay(play);
        }
    }

    class ComputerConnection extends Connection {
        String name;
        String latest;

        ComputerConnection(String id, String name) {
            mId = id;
            this.name = name;
            strategies.put(id, controller.createStrategy());
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void receiveMessage(JSONObject msg) {
            final String board = msg.toString();
            // The delayed run compares strings by reference: a board that arrives later replaces
            // latest, so the earlier pending play is skipped.
            latest = board;
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Only the newest board counts: an older one may show a turn already taken.
                    if (!running || board != latest)
                        return;
                    try {
                        // Each play works on its own model, rebuilt from the board text.
                        GameModel model = controller.createModel();
                        model.deserialize(new JSONObject(board));
                        // The strategy made for this id in the constructor decides, and it answers
                        // through this connection's sendPlay.
                        strategies.get(mId).makePlay(model, ComputerConnection.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, COMPUTER_DELAY);
        }

        @Override
        public void sendPlay(JSONObject play) {
            LocalNetworkGame.this.sendPlay(play);
        }
    }
}
