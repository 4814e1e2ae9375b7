package com.allatra.common.game;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state of one game. Boards travel between the controller and the players as the JSON that
 * serialize writes and deserialize reads.
 */
public abstract class GameModel {
    public int winningScore;

    public abstract JSONObject serialize() throws JSONException;

    public abstract void deserialize(JSONObject o) throws JSONException;
}
