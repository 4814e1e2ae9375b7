/*
 * Picks a computer seat's Euchre move. makePlay reads the model's state: it bids on the turned-up
 * card (0), names trump (1), or discards and plays through playCard (2 and 3), then sends one JSON
 * play. Bids compare strength, a point count for a trump suit, with ORDER and ALONE, and cards are
 * ranked by weight.
 */
package com.allatra.euchre;

import com.allatra.card.Card;
import com.allatra.common.game.Connection;
import com.allatra.common.game.GameModel;
import com.allatra.common.game.GameStrategy;
import com.allatra.common.game.MessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A computer Euchre player. It bids on a plain count of trump and aces, discards its weakest card,
 * and plays to win a trick cheaply unless its partner already holds it.
 */
public class EuchreStrategy extends GameStrategy {
    static final int ORDER = 7;
    static final int ALONE = 12;

    public void makePlay(GameModel model, Connection connection) {
        EuchreGameModel m = (EuchreGameModel) model;
        // Acts only for a seated strategy on its own turn; otherwise nothing is sent.
        int seat = m.getIndex(mId);
        if (seat < 0 || seat != m.getCurrentPlayer())
            return;
        try {
            JSONObject play = new JSONObject();
            play.put(MessageData.MSG_SRC, mId);
            play.put("action", m.state);
            play.put(MessageData.MSG_TYPE, MessageData.COMMAND_PLAY);
            if (m.state == 0) {
                long hand = m.cards[seat];
                if (seat == m.dealer)
                    hand |= Card.toMask(m.upCard);
                // The dealer's team gains one point and the other team loses one. Example: trump 1
                // with the jacks of suits 1 and 3 (3+3), the value-12 card of suit 1 (3) and one
                // more trump (2) makes 11; on the dealer's team that becomes 12, which reaches
                // ALONE, so the bid is 3.
                int s = strength(hand, m.upSuit) + (seat % 2 == m.dealer % 2 ? 1 : -1);
                // Counts only the seat's own cards, not the turned-up one; with no card of that
                // suit the bid is 1 whatever the strength.
                boolean canAccept = Card.suitCount(m.cards[seat], m.upSuit) > 0;
                play.put("bid", !canAccept || s < ORDER ? 1 : s >= ALONE ? 3 : 2);
                play.put("suit", 0);
            } else if (m.state == 1) {
                int best = -1;
                // Takes the strongest suit other than the turned-up one; the strict > keeps the
                // lower suit index on a tie.
                for (int t = 0; t < 4; ++t)
                    if (t != m.upSuit && (best < 0 || strength(m.cards[seat], t) > strength(m.cards[seat], best)))
                        best = t;
                int s = strength(m.cards[seat], best);
                boolean mustName = m.screwDealer && seat == m.dealer;
                play.put("bid", s < ORDER && !mustName ? 1 : s >= ALONE ? 5 : 4);
                play.put("suit", best);
            } else if (m.state == 2 || m.state == 3) {
                play.put("card", playCard(m));
            } else
                return;
            connection.sendPlay(play);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Points of a hand with trump t: bowers 3, the trump ace 3, other trump 2, side aces 1. */
    static int strength(long hand, int t) {
        int s = 0;
        for (int c = 0; c < 64; ++c) {
            if (!Card.hasCard(hand, c))
                continue;
            int v = Card.getValue(c), suit = Card.getSuit(c);
            // Both jacks score 3 before the trump test, so a jack of suit t is never counted as
            // plain trump.
            if (v == EuchreGameModel.JACK && (suit == t || suit == (t + 2) % 4))
                s += 3;
            else if (suit == t)
                s += v == 12 ? 3 : 2;
            else if (v == 12)
                s += 1;
        }
        return s;
    }

    /** The card the model's current player would discard (state 2) or play (state 3); -1 for none. */
    public int playCard(EuchreGameModel m) {
        int seat = m.getCurrentPlayer();
        long legal = m.getLegalPlays(seat);
        if (legal == 0)
            return -1;
        if (m.state == 2)
            return lowest(m, legal, -1);
        if (m.isLeading()) {
            // Makers draw trump with their best; otherwise lead an off-suit ace, else the lowest.
            int best = highest(m, legal, m.trumpSuit);
            // Only the bidder's team, paired by seat % 2, leads its highest card, and only when
            // that card counts as trump.
            if (seat % 2 == m.bidder % 2 && m.getEuchreSuit(best) == m.trumpSuit)
                return best;
            for (int c = 0; c < 64; ++c)
                if (Card.hasCard(legal, c) && Card.getValue(c) == 12 && Card.getSuit(c) != m.trumpSuit)
                    return c;
            return lowest(m, legal, -1);
        }
        int led = m.getEuchreSuit(m.trick[m.startPlayer]);
        int winner = m.getTrickLeader();
        // Partner sits two seats away; while the partner wins the trick, the weakest card goes.
        if (winner == (seat + 2) % 4)
            return lowest(m, legal, led);
        int top = m.getPlayValue(m.trick[winner], led);
        int pick = -1;
        // Takes the cheapest card that still beats the winning one by play value; if none does,
        // the weakest card is thrown.
        for (int c = 0; c < 64; ++c)
            if (Card.hasCard(legal, c) && m.getPlayValue(c, led) > top
                    && (pick < 0 || m.getPlayValue(c, led) < m.getPlayValue(pick, led)))
                pick = c;
        return pick >= 0 ? pick : lowest(m, legal, led);
    }

    /** The weakest card: by its value in a trick led with led, then by rank. */
    static int lowest(EuchreGameModel m, long cards, int led) {
        int pick = -1;
        for (int c = 0; c < 64; ++c)
            if (Card.hasCard(cards, c) && (pick < 0 || weight(m, c, led) < weight(m, pick, led)))
                pick = c;
        return pick;
    }

    static int highest(EuchreGameModel m, long cards, int led) {
        int pick = -1;
        for (int c = 0; c < 64; ++c)
            if (Card.hasCard(cards, c) && (pick < 0 || weight(m, c, led) > weight(m, pick, led)))
                pick = c;
        return pick;
    }

    /**
     * Play value outweighs rank by a factor of 100, so for ranks under 100 rank only splits equal
     * play values. On a full tie the strict comparisons in lowest and highest keep the lower card
     * index, and both return -1 for an empty mask.
     */
    static int weight(EuchreGameModel m, int card, int led) {
        return m.getPlayValue(card, led) * 100 + m.getEuchreRank(card);
    }
}
