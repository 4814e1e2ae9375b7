package com.allatra.card;

import com.allatra.common.game.GameModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card game of up to four seats. serialize writes every field below (and winningScore); deserialize
 * replaces them all, so a client model follows each board.
 */
public abstract class CardGameModel extends GameModel {
    public static final int MAX_PLAYERS = 4;

    public String[] mIds = new String[MAX_PLAYERS];
    public String[] mName = new String[MAX_PLAYERS];
    public boolean[] away = new boolean[MAX_PLAYERS];
    /** The hands, one mask a seat. */
    public long[] cards = new long[MAX_PLAYERS];
    public int dealer = 0;
    /** -1 means nobody's turn. */
    public int currentPlayer = -1;
    /** Team index of the winner; -1 while the game goes on. */
    public int gameWinner = -1;
    public long modelTime;
    public long timeoutDuration;
    /** Changes with each play. */
    public long lastPlayTime;
    public StringBuilder mLog = new StringBuilder();

    public void addPlayer(int seat, String name, String id) {
        mIds[seat] = id;
        mName[seat] = name;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    /** The seat of a player id; -1 when the id has no seat. */
    public int getIndex(String playerId) {
        for (int i = 0; i < mIds.length; ++i)
            if (mIds[i] != null && mIds[i].equals(playerId))
                return i;
        return -1;
    }

    public abstract void startGame();

    public abstract void deal();

    public boolean gameOver() {
        return gameWinner >= 0;
    }

    /** Marks a play: modelTime is now, and lastPlayTime moves on even within one millisecond. */
    public void stamp() {
        modelTime = System.currentTimeMillis();
        lastPlayTime = Math.max(modelTime, lastPlayTime + 1);
    }

    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject o = new JSONObject();
        JSONArray ids = new JSONArray(), names = new JSONArray(), aw = new JSONArray(), hands = new JSONArray();
        for (int i = 0; i < MAX_PLAYERS; ++i) {
            ids.put(mIds[i] == null ? JSONObject.NULL : mIds[i]);
            names.put(mName[i] == null ? JSONObject.NULL : mName[i]);
            aw.put(away[i]);
            hands.put(cards[i]);
        }
        o.put("mIds", ids);
        o.put("mName", names);
        o.put("away", aw);
        o.put("cards", hands);
        o.put("currentPlayer", currentPlayer);
        o.put("dealer", dealer);
        o.put("gameWinner", gameWinner);
        o.put("modelTime", modelTime);
        o.put("timeoutDuration", timeoutDuration);
        o.put("lastPlayTime", lastPlayTime);
        o.put("winningScore", winningScore);
        o.put("log", mLog.toString());
        return o;
    }

    @Override
    public void deserialize(JSONObject o) throws JSONException {
        JSONArray ids = o.getJSONArray("mIds"), names = o.getJSONArray("mName");
        JSONArray aw = o.getJSONArray("away"), hands = o.getJSONArray("cards");
        for (int i = 0; i < MAX_PLAYERS; ++i) {
            mIds[i] = ids.isNull(i) ? null : ids.getString(i);
            mName[i] = names.isNull(i) ? null : names.getString(i);
            away[i] = aw.getBoolean(i);
            cards[i] = hands.getLong(i);
        }
        currentPlayer = o.getInt("currentPlayer");
        dealer = o.getInt("dealer");
        gameWinner = o.getInt("gameWinner");
        modelTime = o.getLong("modelTime");
        timeoutDuration = o.getLong("timeoutDuration");
        lastPlayTime = o.getLong("lastPlayTime");
        winningScore = o.getInt("winningScore");
        mLog.setLength(0);
        mLog.append(o.optString("log", ""));
    }

    protected static JSONArray toJSON(int[] a) {
        JSONArray j = new JSONArray();
        for (int v : a)
            j.put(v);
        return j;
    }

    protected static void fromJSON(JSONArray j, int[] a) throws JSONException {
        for (int i = 0; i < a.length; ++i)
            a[i] = j.getInt(i);
    }
}
