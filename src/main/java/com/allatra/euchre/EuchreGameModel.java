package com.allatra.euchre;

import com.allatra.card.TrickCardGameModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Euchre rules. SKELETON: fields and signatures are final names; game logic to be filled in.
 * state: 0 first bidding round, 1 second round, 2 dealer discards, 3 trick play, 4 hand over,
 * 5 game over. Bid codes: 0 none, 1 pass, 2 accept, 3 accept alone, 4 name a suit, 5 name a suit
 * alone.
 */
public class EuchreGameModel extends TrickCardGameModel {
    public int state;
    public int round;
    /** The seat that made trump; -1 for none. */
    public int bidder = -1;
    public int[] bids = new int[MAX_PLAYERS];
    public int trumpSuit = -1;
    /** -1 for no up card. */
    public int upCard = -1;
    public int upSuit = -1;
    public boolean screwDealer;
    /** Points of the last hand, to the bidders' team; negative when they were euchred. */
    public int ptsEarned;

    public EuchreGameModel() {
        winningScore = 10;
    }

    @Override
    public void startGame() {
    }

    @Override
    public void deal() {
    }

    /** Suit for sorting and following: the left bower counts as trump. */
    public int getEuchreSuit(int card) {
        return 0;
    }

    /** Rank for sorting: the right bower highest, then the left bower. */
    public int getEuchreRank(int card) {
        return 0;
    }

    public long getLegalPlays(String playerId) {
        return 0;
    }

    /** The table's own play, shown before the board comes back. */
    public void playCard(String playerId, int card) {
    }

    @Override
    public JSONObject serialize() throws JSONException {
        return new JSONObject();
    }

    @Override
    public void deserialize(JSONObject o) throws JSONException {
    }
}
