package com.allatra.euchre;

import com.allatra.card.Card;
import com.allatra.card.TrickCardGameModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Euchre rules.
 * state: 0 first bidding round, 1 second round, 2 dealer discards, 3 trick play, 4 hand over,
 * 5 game over. Bid codes: 0 none, 1 pass, 2 accept, 3 accept alone, 4 name a suit, 5 name a suit
 * alone. Cards are the values 7..12 (nine to ace) of each suit; the jack is value 9.
 */
public class EuchreGameModel extends TrickCardGameModel {
    static final int JACK = 9;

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

    Random random = new Random();

    public EuchreGameModel() {
        winningScore = 10;
    }

    @Override
    public void startGame() {
        scores[0] = scores[1] = 0;
        gameWinner = -1;
        round = 0;
        dealer = random.nextInt(MAX_PLAYERS);
        mLog.append("New game to ").append(winningScore).append('\n');
    }

    /** Shuffles and deals five cards each, turns the up card, and opens the first bidding round. */
    @Override
    public void deal() {
        List<Integer> deck = new ArrayList<Integer>();
        for (int s = 0; s < 4; ++s)
            for (int v = 7; v <= 12; ++v)
                deck.add(Card.make(s, v));
        Collections.shuffle(deck, random);
        for (int i = 0; i < MAX_PLAYERS; ++i) {
            cards[i] = 0;
            for (int n = 0; n < 5; ++n)
                cards[i] |= Card.toMask(deck.get(i * 5 + n));
            bids[i] = 0;
            tricksWon[i] = 0;
        }
        upCard = deck.get(20);
        upSuit = Card.getSuit(upCard);
        trumpSuit = -1;
        bidder = -1;
        ptsEarned = 0;
        clearTrick();
        state = 0;
        currentPlayer = (dealer + 1) % 4;
        stamp();
        mLog.append("Deal ").append(round).append(", dealer ").append(dealer).append(", up card ")
                .append(Card.getCardString(Card.toMask(upCard))).append('\n');
    }

    /** After a hand (state 4): game over at winningScore, else the next dealer deals. */
    public void nextHand() {
        for (int t = 0; t < 2; ++t)
            if (scores[t] >= winningScore) {
                gameWinner = t;
                state = 5;
                currentPlayer = -1;
                mLog.append("Team ").append(t).append(" wins ").append(scores[t]).append(" to ")
                        .append(scores[1 - t]).append('\n');
                return;
            }
        dealer = (dealer + 1) % 4;
        round++;
        deal();
    }

    boolean alone() {
        return bidder >= 0 && (bids[bidder] == 3 || bids[bidder] == 5);
    }

    /** The lone player's partner sits the hand out. */
    public boolean sitsOut(int seat) {
        return alone() && seat == (bidder + 2) % 4;
    }

    int nextSeat(int seat) {
        int s = (seat + 1) % 4;
        return sitsOut(s) ? (s + 1) % 4 : s;
    }

    boolean isLeftBower(int card) {
        return trumpSuit >= 0 && Card.getValue(card) == JACK && Card.getSuit(card) == (trumpSuit + 2) % 4;
    }

    /** Suit for sorting and following: the left bower counts as trump. */
    public int getEuchreSuit(int card) {
        return isLeftBower(card) ? trumpSuit : Card.getSuit(card);
    }

    /** Rank for sorting: the right bower highest, then the left bower. */
    public int getEuchreRank(int card) {
        if (trumpSuit >= 0 && card == Card.make(trumpSuit, JACK))
            return 16;
        return isLeftBower(card) ? 15 : Card.getValue(card);
    }

    /** A card's strength in a trick led with ledSuit: trump above the led suit; -1 for neither. */
    public int getPlayValue(int card, int ledSuit) {
        int s = getEuchreSuit(card);
        if (s == trumpSuit)
            return 100 + getEuchreRank(card);
        return s == ledSuit ? getEuchreRank(card) : -1;
    }

    /** True while no card of a new trick is down (a finished trick still shows). */
    public boolean isLeading() {
        return trickWinner >= 0 || startPlayer < 0 || trick[startPlayer] < 0;
    }

    /** The seat whose card takes the trick so far. */
    public int getTrickLeader() {
        int led = getEuchreSuit(trick[startPlayer]);
        int best = startPlayer;
        for (int i = 0; i < 4; ++i)
            if (trick[i] >= 0 && getPlayValue(trick[i], led) > getPlayValue(trick[best], led))
                best = i;
        return best;
    }

    /** The cards the player may play now: the whole hand to discard or lead, else the led suit if held. */
    public long getLegalPlays(String playerId) {
        return getLegalPlays(getIndex(playerId));
    }

    public long getLegalPlays(int seat) {
        if (seat < 0 || seat != currentPlayer || (state != 2 && state != 3))
            return 0;
        long hand = cards[seat];
        if (state == 2 || isLeading())
            return hand;
        int led = getEuchreSuit(trick[startPlayer]);
        long follow = 0;
        for (int c = 0; c < 64; ++c)
            if (Card.hasCard(hand, c) && getEuchreSuit(c) == led)
                follow |= Card.toMask(c);
        return follow != 0 ? follow : hand;
    }

    /**
     * A bid of the seat in state 0 or 1. Accept (2, 3) needs a card of the up suit in the hand;
     * naming (4, 5) may not name the up suit; under screwDealer the dealer may not pass the second
     * round. Returns false, changing nothing, when the bid is not allowed.
     */
    public boolean bid(int seat, int code, int suit) {
        if (seat != currentPlayer || seat < 0)
            return false;
        if (state == 0) {
            if (code == 1) {
                bids[seat] = 1;
                mLog.append(seat).append(" passes\n");
                if (seat == dealer)
                    state = 1;
                currentPlayer = (seat + 1) % 4;
                return true;
            }
            if ((code != 2 && code != 3) || Card.suitCount(cards[seat], upSuit) == 0)
                return false;
            bids[seat] = code;
            bidder = seat;
            trumpSuit = upSuit;
            cards[dealer] |= Card.toMask(upCard);
            state = 2;
            currentPlayer = dealer;
            mLog.append(seat).append(code == 3 ? " orders up alone\n" : " orders up\n");
            return true;
        }
        if (state != 1)
            return false;
        if (code == 1) {
            if (seat == dealer && screwDealer)
                return false;
            bids[seat] = 1;
            mLog.append(seat).append(" passes\n");
            if (seat == dealer) {
                mLog.append("All passed, redeal\n");
                nextHand();
            } else
                currentPlayer = (seat + 1) % 4;
            return true;
        }
        if ((code != 4 && code != 5) || suit < 0 || suit > 3 || suit == upSuit)
            return false;
        bids[seat] = code;
        bidder = seat;
        trumpSuit = suit;
        mLog.append(seat).append(" names ").append(suit).append(code == 5 ? " alone\n" : "\n");
        startPlay();
        return true;
    }

    void startPlay() {
        state = 3;
        clearTrick();
        startPlayer = nextSeat(dealer);
        currentPlayer = startPlayer;
    }

    /** Takes a finished trick off the table; its winner leads next, or after the fifth the hand is scored. */
    public void endTrick() {
        int winner = trickWinner;
        clearTrick();
        startPlayer = winner;
        currentPlayer = winner;
        int total = 0;
        for (int t : tricksWon)
            total += t;
        if (total == 5)
            score();
    }

    /**
     * The seat's discard (state 2) or card (state 3). After the last card of a trick, trickWinner
     * is set and leads next, once endTrick has taken the trick off the table. Returns false,
     * changing nothing, when not allowed.
     */
    public boolean play(int seat, int card) {
        if (card < 0 || card > 63 || !Card.hasCard(getLegalPlays(seat), card))
            return false;
        cards[seat] &= ~Card.toMask(card);
        if (state == 2) {
            mLog.append(seat).append(" discards ").append(Card.getCardString(Card.toMask(card))).append('\n');
            startPlay();
            return true;
        }
        trick[seat] = card;
        mLog.append(seat).append(" plays ").append(Card.getCardString(Card.toMask(card))).append('\n');
        int played = 0;
        for (int c : trick)
            if (c >= 0)
                played++;
        if (played < (alone() ? 3 : 4)) {
            currentPlayer = nextSeat(seat);
            return true;
        }
        trickWinner = getTrickLeader();
        tricksWon[trickWinner]++;
        currentPlayer = trickWinner;
        mLog.append(trickWinner).append(" takes the trick\n");
        return true;
    }

    void score() {
        int team = bidder % 2;
        int made = tricksWon[team] + tricksWon[team + 2];
        if (made < 3) {
            ptsEarned = -2;
            scores[1 - team] += 2;
        } else {
            ptsEarned = made < 5 ? 1 : alone() ? 4 : 2;
            scores[team] += ptsEarned;
        }
        state = 4;
        currentPlayer = -1;
        mLog.append("Bidders took ").append(made).append(", points ").append(ptsEarned).append(", score ")
                .append(scores[0]).append('-').append(scores[1]).append('\n');
    }

    /**
     * The table's own play, shown before the board comes back: a legal card leaves the hand and
     * (state 3) goes into the trick; then nobody has the turn. The trick is not judged and the
     * hand not scored here: the controller's board does that.
     */
    public void playCard(String playerId, int card) {
        int seat = getIndex(playerId);
        if (card < 0 || card > 63 || !Card.hasCard(getLegalPlays(seat), card))
            return;
        cards[seat] &= ~Card.toMask(card);
        if (state == 3)
            trick[seat] = card;
        currentPlayer = -1;
    }

    @Override
    public JSONObject serialize() throws JSONException {
        JSONObject o = super.serialize();
        o.put("state", state);
        o.put("round", round);
        o.put("bidder", bidder);
        o.put("bids", toJSON(bids));
        o.put("trumpSuit", trumpSuit);
        o.put("upCard", upCard);
        o.put("upSuit", upSuit);
        o.put("screwDealer", screwDealer);
        o.put("ptsEarned", ptsEarned);
        return o;
    }

    @Override
    public void deserialize(JSONObject o) throws JSONException {
        super.deserialize(o);
        state = o.getInt("state");
        round = o.getInt("round");
        bidder = o.getInt("bidder");
        fromJSON(o.getJSONArray("bids"), bids);
        trumpSuit = o.getInt("trumpSuit");
        upCard = o.getInt("upCard");
        upSuit = o.getInt("upSuit");
        screwDealer = o.getBoolean("screwDealer");
        ptsEarned = o.getInt("ptsEarned");
    }
}
