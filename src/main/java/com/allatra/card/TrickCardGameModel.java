package com.allatra.card;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card game played in tricks. A finished trick stays in trick[] with trickWinner set until it
 * is taken off the table.
 */
public abstract class TrickCardGameModel extends CardGameModel {
    /** The card each seat played to the current trick; -1 for none. */
    public int[] trick = {-1, -1, -1, -1};
    /** The seat that led the trick; -1 for none. */
    public int startPlayer = -1;
    /** The seat that took the last trick; -1 for none. */
    public int trickWinner = -1;
    public int[] tricksWon = new int[MAX_PLAYERS];
    /** Team scores. */
    public int[] scores = new int[2];

    /** Empties the trick table: no cards, no leader, no winner. */
    protected void clearTrick() {
        Arrays.fill(trick, -1);
        startPlayer = -1;
        trickWinner = -1;
    }

    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject o = super.serialize();
        o.put("trick", toJSON(trick));
        o.put("startPlayer", startPlayer);
        o.put("trickWinner", trickWinner);
        o.put("tricksWon", toJSON(tricksWon));
        o.put("scores", toJSON(scores));
        return o;
    }

    @Override
    public void deserialize(JSONObject o) throws JSONException {
        super.deserialize(o);
        fromJSON(o.getJSONArray("trick"), trick);
        startPlayer = o.getInt("startPlayer");
        trickWinner = o.getInt("trickWinner");
        fromJSON(o.getJSONArray("tricksWon"), tricksWon);
        fromJSON(o.getJSONArray("scores"), scores);
    }
}
