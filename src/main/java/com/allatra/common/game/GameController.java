package com.allatra.common.game;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one game: seats the connections, takes each play and sends the board to every seat. The
 * turn timer runs only while timeoutDuration is above 0.
 */
public abstract class GameController {
    /** Shared by all games; its thread does not keep a process alive. */
    public static final ScheduledExecutorService timeoutController = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "game-timeout");
            t.setDaemon(true);
            return t;
        }
    });

    public long timeoutDuration;

    public abstract GameModel createModel();

    /** A computer player for this game. */
    public abstract GameStrategy createStrategy();

    public abstract void init(List<Connection> players);

    public abstract void startGame() throws JSONException;

    public abstract GameModel getGameModel();

    public abstract void setGameModel(GameModel model);

    /** Sends the current board to every seat. */
    public abstract void transmitModel() throws JSONException;

    public abstract boolean isGameOver();

    public abstract String getLog();

    public abstract void setLog(String log);

    /**
     * A play from a seat, as the JSON that its player built ("id" names the player). A play out of
     * turn or against the rules is refused and returns false.
     */
    public abstract boolean handlePlay(JSONObject play) throws JSONException;
}
