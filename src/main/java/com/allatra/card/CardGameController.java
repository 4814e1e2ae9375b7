/*
 * Runs a card game for a list of player connections: startGame seats the connections into a
 * CardGameModel, has it start and deal, arms a per-turn timeout and broadcasts the board state to
 * every connection. The model, the player list and the pending timeout future are shared between
 * the game thread and the Timeout task, which runs on timeoutController and flags the current
 * player away when their turn outlasts the scheduled duration. init must be called before
 * startGame, since seating reads mPlayers.
 */
package com.allatra.card;

import com.allatra.common.game.Connection;
import com.allatra.common.game.GameController;
import com.allatra.common.game.GameModel;
import com.allatra.util.Log;

import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CardGameController extends GameController {

    protected List<Connection> mPlayers;
    public CardGameModel gameModel;
    protected ScheduledFuture timeoutFuture;
    long oldTime = 0;
    protected Timeout timeout = new Timeout(null);


    public void init(List<Connection> players) {
        mPlayers = players;
    }

    public void refresh(Connection connection) {
    }

    public void startGame() throws org.json.JSONException {
        if (gameModel == null)
            gameModel = (CardGameModel) createModel();

        if (gameModel == null)
            throw new Error("GameModel is null");

        // Seat 0 always goes to the first connection. The cases below fall through with no break,
        // so 4 players fill seats 1, 2 and 3 from players 3, 2 and 1; 3 players fill seats 2 and 3
        // from players 2 and 1, leaving seat 1 empty; 2 players fill only seat 3 from player 1.
        // One player, or more than four, seats only player 0.
        gameModel.addPlayer(0, mPlayers.get(0).getName(), mPlayers.get(0).mId);

        switch (mPlayers.size()) {
            case 4:
                gameModel.addPlayer(1, mPlayers.get(3).getName(), mPlayers.get(3).mId);
            case 3:
                gameModel.addPlayer(2, mPlayers.get(2).getName(), mPlayers.get(2).mId);
            case 2:
                gameModel.addPlayer(3, mPlayers.get(1).getName(), mPlayers.get(1).mId);
            default:
        }

        gameModel.startGame();
        gameModel.deal();
        gameModel.modelTime = System.currentTimeMillis();
        gameModel.timeoutDuration = 20000L;
        scheduleTimeout();

        transmitModel();
    }

    public void transmitModel() throws org.json.JSONException {
        // A current player already flagged away gets a one-second turn, so play moves on quickly
        // instead of waiting out the full duration.
        if ((gameModel.getCurrentPlayer() >= 0 && gameModel.away[gameModel.getCurrentPlayer()])) {
            gameModel.timeoutDuration = 1000L;
        }

        if (timeoutDuration <= 0)
            gameModel.timeoutDuration = -1;

        JSONObject msg = gameModel.serialize();
        msg.put("type", "boardState");

        for (int i = 0; i < mPlayers.size(); ++i) {
            mPlayers.get(i).receiveMessage(msg);
        }
    }


    public boolean isGameOver() {
        // With no model the game counts as over.
        return (gameModel == null) ? true : gameModel.gameOver();
    }

    public void setGameModel(GameModel model) {
        gameModel = (CardGameModel) model;
    }

    public String getLog() {
        return ((gameModel != null) && (gameModel.mLog != null)) ? gameModel.mLog.toString() : "";
    }

    public void setLog(String log) {
        gameModel.mLog.append(log);
    }


    public GameModel getGameModel() {
        return gameModel;
    }

    public void cancelTimeout() {
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
            timeoutFuture = null;
        }
    }

    protected void scheduleTimeout() {
        if (timeoutDuration > 0) {
            // Cancelling first keeps at most one timeout pending; a negative current player
            // schedules nothing.
            cancelTimeout();
            int p = gameModel.getCurrentPlayer();

            if (p >= 0) {
                timeout = new Timeout(gameModel.mIds[p]);
                Log.e("timeout", "Setting timed out " + p + " " + gameModel.mIds[p] + " duration " + gameModel.timeoutDuration);
                timeoutFuture = timeoutController.schedule(timeout, gameModel.timeoutDuration, TimeUnit
                        .MILLISECONDS);
            }
        }
    }

    public class Timeout implements Runnable {
        public String mId;

        protected Timeout(String id) {
            mId = id;
        }

        public void run() {
            int id = gameModel.getCurrentPlayer();

            if (id >= 0) {
                String cId = gameModel.mIds[id];

                // A mismatch means the turn moved on after this task was scheduled, so the stale
                // task only logs.
                if (cId.equals(mId)) {
                    if (!gameModel.away[id])
                        gameModel.away[id] = true;

                    for (int i = 0; i < mPlayers.size(); ++i)
                        if (mPlayers.get(i).mId.equals(mId)) {
                            mPlayers.get(i).timedOut();
                        }
                } else {
                    Log.e("hnn", "Shouldn't be happending very often");
                }
            }
        }
    }

}
