/*
 * Tests the euchre model and controller. A full game is played by four strategy bots through the
 * controller, and each board is checked for a lossless serialize and deserialize round trip. Other
 * tests check following suit with bowers, scoring including lone hands, bidding including stick
 * the dealer and an all-pass redeal, and the controller's refusal of illegal plays. Cards are
 * written as rank then suit letters and parsed by c, and hands are bitmasks built by hand.
 */
package com.allatra.euchre;

import static org.junit.Assert.*;

import com.allatra.card.Card;
import com.allatra.common.game.Connection;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class EuchreGameTest {

    static int c(String s) {
        // The suit is the index in "SDCH" and the rank is the index in "9TJQKA" plus 7. For
        // example, "JC" becomes Card.make(2, 9) and "AS" becomes Card.make(0, 12).
        return Card.make("SDCH".indexOf(s.charAt(1)), "9TJQKA".indexOf(s.charAt(0)) + 7);
    }

    static long hand(String cards) {
        // Each card's mask is ORed in, so order does not matter and a repeated card adds nothing.
        long m = 0;
        for (String s : cards.split(" "))
            m |= Card.toMask(c(s));
        return m;
    }

    /** Seats p0..p3 holding the hands, dealer 3; spades trump made by seat 0 with bid code; seat 0 leads. */
    static EuchreGameModel trickPlay(int code, String... hands) {
        EuchreGameModel m = new EuchreGameModel();
        for (int i = 0; i < 4; i++) {
            m.addPlayer(i, "p" + i, "p" + i);
            m.cards[i] = hand(hands[i]);
        }
        m.dealer = 3;
        m.bidder = 0;
        m.bids[0] = code;
        // Suit 0 is spades under c's "SDCH" order, and the up suit 1 is diamonds; startPlay runs
        // only after these are set.
        m.trumpSuit = 0;
        m.upSuit = 1;
        m.startPlay();
        return m;
    }

    /** Hands each board to its strategy, which queues its play for the test to hand to the controller. */
    static class Bot extends Connection {
        final EuchreStrategy strategy = new EuchreStrategy();
        /**
         * Each bot keeps its own board, filled only from the messages it receives, so its strategy
         * sees what a remote seat would.
         */
        final EuchreGameModel board = new EuchreGameModel();
        final Queue<JSONObject> plays;

        Bot(String id, Queue<JSONObject> plays) {
            // The connection and the strategy share the id, so the strategy's plays carry this
            // seat's id.
            mId = strategy.mId = id;
            this.plays = plays;
        }

        public String getName() { return mId; }

        public void sendPlay(JSONObject play) { plays.add(play); }

        public void receiveMessage(JSONObject msg) {
            try {
                // Each message replaces the board's state before the strategy answers; sendPlay
                // only queues, so the controller is not re-entered while it is handling a play.
                board.deserialize(msg);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            strategy.makePlay(board, this);
        }
    }

    @Test
    public void fourComputerPlayersPlayAGameToTheEnd() throws Exception {
        Queue<JSONObject> plays = new ArrayDeque<JSONObject>();
        List<Connection> seats = new ArrayList<Connection>();
        for (int i = 0; i < 4; i++)
            seats.add(new Bot("bot" + i, plays));
        EuchreGameController ctl = new EuchreGameController();
        ctl.init(seats);
        ctl.startGame();
        EuchreGameModel m = (EuchreGameModel) ctl.getGameModel();
        // Handling a play sends boards to the bots, which queue the next plays. The loop ends when
        // a board prompts no bot to play.
        while (!plays.isEmpty()) {
            assertTrue(ctl.handlePlay(plays.poll()));
            // Every board, mid-trick ones too, survives serialize and deserialize over another hand.
            JSONObject board = m.serialize();
            EuchreGameModel copy = new EuchreGameModel();
            // The copy is started and dealt first, so deserialize has to overwrite a board that
            // already holds other cards.
            copy.startGame();
            copy.deal();
            copy.deserialize(board);
            assertEquals(board.toString(), copy.serialize().toString());
            assertEquals(m.getLegalPlays(m.currentPlayer), copy.getLegalPlays(m.currentPlayer));
        }
        assertEquals(5, m.state);
        assertTrue(ctl.isGameOver());
        // Scores are indexed by team: the winner has at least 10 and the other team fewer.
        assertTrue(m.scores[m.gameWinner] >= 10 && m.scores[1 - m.gameWinner] < 10);
        assertEquals(-1, m.getCurrentPlayer());
        // Seat 2's own copy also reached state 5, so the final board was sent to the bots as well.
        assertEquals(5, ((Bot) seats.get(2)).board.state);
    }

    @Test
    public void followSuitBowersAndTrickWinner() {
        // Spades are trump. Seat 0 leads AC, seat 1 holds only KC in clubs, and seat 2 has no
        // club, so any of its cards is legal.
        EuchreGameModel m = trickPlay(2, "AC JC 9H", "KC 9D TD", "TS QS AH", "9C JS");
        assertEquals(0, m.currentPlayer);
        assertTrue(m.play(0, c("AC")));
        assertEquals(hand("KC"), m.getLegalPlays("p1"));
        assertTrue(m.play(1, c("KC")));
        assertEquals(hand("TS QS AH"), m.getLegalPlays("p2"));
        assertTrue(m.play(2, c("TS")));
        assertEquals(hand("9C"), m.getLegalPlays("p3")); // the right bower is no club
        assertTrue(m.play(3, c("9C")));
        // Trump takes the trick and leads.
        assertEquals(2, m.trickWinner);
        assertEquals(2, m.currentPlayer);
        // Until endTrick, the finished trick stays readable with the lead card in slot 0.
        assertEquals(c("AC"), m.trick[0]);
        m.endTrick();
        // In trick two, seat 3 follows with JS, the right bower. Seat 0's JC is the left bower and
        // counts as a spade, so it is seat 0's only legal card. JS takes the trick.
        assertTrue(m.play(2, c("QS")));
        assertTrue(m.play(3, c("JS")));
        assertEquals(hand("JC"), m.getLegalPlays("p0")); // the left bower follows trump
        assertTrue(m.play(0, c("JC")));
        assertTrue(m.play(1, c("9D")));
        assertEquals(3, m.trickWinner);
        assertEquals(1, m.tricksWon[3]);
    }

    @Test
    public void scoringAndTheLoneHand() {
        // bid code, makers' tricks before the last, makers take the last, points
        int[][] cases = {{2, 2, 1, 1}, {2, 4, 1, 2}, {3, 4, 1, 4}, {2, 2, 0, -2}};
        for (int[] k : cases) {
            // When k[2] is 1, seat 0 holds JS, the top trump, and takes the last trick; otherwise
            // seat 1 holds it.
            EuchreGameModel m = k[2] == 1 ? trickPlay(k[0], "JS", "9H", "TH", "QH") : trickPlay(k[0], "9H", "JS", "TH", "QH");
            m.tricksWon[0] = k[1];
            m.tricksWon[1] = 4 - k[1];
            int played = 0;
            // trickWinner stays negative until the trick is complete. Each seat plays its
            // lowest-bit card, which is its only card.
            while (m.trickWinner < 0) {
                // In the lone case (code 3), the maker's partner, seat 2, is skipped, so only
                // three cards are played.
                assertFalse(m.sitsOut(m.currentPlayer));
                assertTrue(m.play(m.currentPlayer, Long.numberOfTrailingZeros(m.cards[m.currentPlayer])));
                played++;
            }
            m.endTrick();
            assertEquals(k[0] == 3 ? 3 : 4, played);
            // State 4 follows once the last trick of the hand has been scored.
            assertEquals(4, m.state);
            assertEquals(k[3], m.ptsEarned);
            // Positive points go to team 0 and negative ones to team 1 as their absolute value.
            // For example, {2, 2, 0, -2}: the makers end with 2 tricks, and team 1 gets 2.
            assertEquals(Math.abs(k[3]), m.scores[k[3] > 0 ? 0 : 1]);
            assertEquals(0, m.scores[k[3] > 0 ? 1 : 0]);
        }
    }

    @Test
    public void biddingRulesAndStickTheDealer() {
        EuchreGameModel m = trickPlay(0, "9S", "AH KH QH", "9C", "TD");
        m.dealer = 0;
        // The deal puts seat 1, left of dealer 0, first to bid. The hands for seats 1 and 3 are
        // then replaced with known cards.
        m.deal();
        m.cards[1] = hand("AH KH QH TS 9S");
        m.cards[3] = hand("TD AS KS QS JS");
        m.upCard = c("9D");
        m.upSuit = 1;
        assertEquals(1, m.currentPlayer);
        assertFalse(m.bid(1, 2, 0)); // no card of the up suit
        assertFalse(m.bid(2, 1, 0)); // out of turn
        assertTrue(m.bid(1, 1, 0));
        assertTrue(m.bid(2, 1, 0));
        // Seat 3 orders up with code 3, alone; it holds TD, a diamond.
        assertTrue(m.bid(3, 3, 0));
        // State 2 means the dealer has taken the up card and must discard; the discard is made
        // through play.
        assertEquals(2, m.state);
        assertEquals(0, m.currentPlayer);
        assertTrue(Card.hasCard(m.cards[0], c("9D")));
        assertTrue(m.play(0, c("9D")));
        // Seat 3 alone: partner seat 1, left of the dealer, sits out, so seat 2 leads.
        assertEquals(3, m.state);
        assertEquals(2, m.currentPlayer);

        // Goes back to state 1, the second bidding round, with trump unset and the dealer to bid
        // under stick the dealer.
        m.state = 1;
        m.trumpSuit = m.bidder = -1;
        m.currentPlayer = 0;
        m.screwDealer = true;
        assertFalse(m.bid(0, 1, 0)); // the dealer may not pass
        assertFalse(m.bid(0, 4, 1)); // nor name the up suit
        // Code 4 names suit 3, hearts, which differs from the up suit 1. Play then starts with
        // seat 1, left of the dealer.
        assertTrue(m.bid(0, 4, 3));
        assertEquals(3, m.trumpSuit);
        assertEquals(3, m.state);
        assertEquals(1, m.currentPlayer);

        m.state = 1;
        m.currentPlayer = 0;
        m.screwDealer = false;
        int round = m.round;
        // Without stick the dealer, the dealer's pass ends the round. The deal moves to seat 1,
        // the round count rises, and seat 2, left of the new dealer, is next.
        assertTrue(m.bid(0, 1, 0)); // all passed: the next dealer deals
        assertEquals(0, m.state);
        assertEquals(1, m.dealer);
        assertEquals(round + 1, m.round);
        assertEquals(2, m.currentPlayer);
    }

    @Test
    public void controllerRefusesPlaysOutOfTurnOrAgainstTheRules() throws Exception {
        EuchreGameController ctl = new EuchreGameController();
        // The controller has no seats; the test's model replaces its own.
        ctl.init(new ArrayList<Connection>());
        EuchreGameModel m = trickPlay(2, "AC JC 9H", "KC 9D TD", "TS QS AH", "9C JS");
        ctl.setGameModel(m);
        assertTrue(ctl.handlePlay(new JSONObject("{id:p0,action:3,card:" + c("AC") + "}")));
        String before = m.serialize().toString();
        // These four are refused: seat 2 plays out of turn, 9D fails to follow clubs while KC is
        // held, AS is not in the hand, and a bid is made during trick play.
        assertFalse(ctl.handlePlay(new JSONObject("{id:p2,action:3,card:" + c("TS") + "}")));
        assertFalse(ctl.handlePlay(new JSONObject("{id:p1,action:3,card:" + c("9D") + "}")));
        assertFalse(ctl.handlePlay(new JSONObject("{id:p1,action:3,card:" + c("AS") + "}")));
        assertFalse(ctl.handlePlay(new JSONObject("{id:p1,action:1,bid:4,suit:3}")));
        assertEquals(before, m.serialize().toString());
        // An accepted play clears the seat's away flag.
        m.away[1] = true;
        assertTrue(ctl.handlePlay(new JSONObject("{id:p1,action:3,card:" + c("KC") + "}")));
        assertFalse(m.away[1]);
        assertEquals(2, m.currentPlayer);
        assertNotEquals(before, m.serialize().toString());
    }
}
